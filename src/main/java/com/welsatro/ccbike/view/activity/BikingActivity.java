/*
 * Binds a single TextView and leaves all behaviour to its presenter, which reaches the label
 * through the public mTvTime field.
 */
package com.welsatro.ccbike.view.activity;

import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.BikingActivityPresenter;

/**
 * 骑行中（已弃用）：presenter在mTvTime上计时
 */
@Deprecated
@RequiresPresenter(BikingActivityPresenter.class)
public class BikingActivity extends BaseRightAnimationActivity<BikingActivityPresenter> {

    public TextView mTvTime;

    @Override
    protected void initViews() {
        mTvTime = $(R.id.tv_time);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_biking;
    }
}
