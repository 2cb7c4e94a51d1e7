/*
 * Static help screen: it binds no views and initViews does nothing, so everything shown comes from
 * the activity_cannot_find layout.
 */
package com.welsatro.ccbike.view.activity;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.CannotFindActivityPresenter;

/**
 * 找不到车：说明页
 */
@RequiresPresenter(CannotFindActivityPresenter.class)
public class CannotFindActivity extends BaseRightAnimationActivity<CannotFindActivityPresenter> {

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_cannot_find;
    }
}
