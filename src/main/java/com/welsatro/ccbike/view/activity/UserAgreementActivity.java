/*
 * Static screen that only shows the user agreement layout, with no views bound and no listeners.
 */
package com.welsatro.ccbike.view.activity;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.UserAgreementActivityPresenter;

@RequiresPresenter(UserAgreementActivityPresenter.class)
public class UserAgreementActivity extends BaseRightAnimationActivity<UserAgreementActivityPresenter> {

    /**
     * Left empty because the layout needs no binding or listeners.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_user_agreement;
    }
}
