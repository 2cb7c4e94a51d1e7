/*
 * Shows the deposit description page; nothing is bound in initViews, so the screen displays only
 * what its layout resource defines.
 */
package com.welsatro.ccbike.view.activity;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.DescriptionDepositActivityPresenter;

@RequiresPresenter(DescriptionDepositActivityPresenter.class)
public class DescriptionDepositActivity extends BaseRightAnimationActivity<DescriptionDepositActivityPresenter> {
    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_description_deposit;
    }
}
