/*
 * Shows the app's version name and forwards taps on the official-website entry to
 * AboutActivityPresenter.onClickWebsite; BaseActivity calls initViews right after setting the
 * layout from getLayout, so the view lookups here succeed.
 */
package com.welsatro.ccbike.view.activity;

import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.activityPresenter.AboutActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;

/**
 * 关于
 */
@RequiresPresenter(AboutActivityPresenter.class)
public class AboutAcitivity extends BaseRightAnimationActivity<AboutActivityPresenter> implements View.OnClickListener {
    TextView tvAppVersion;
    View tvOfficialWebsite;

    @Override
    protected void initViews() {
        tvAppVersion = $(R.id.tv_app_version);
        tvOfficialWebsite = $(R.id.tv_official_website);
        tvOfficialWebsite.setOnClickListener(this);
        // display must run after tvAppVersion is assigned, since it writes into that view.
        display();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    private void display() {
        tvAppVersion.setText(JUtil.getAppVersionName(this));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_official_website:// 官网
                getPresenter().onClickWebsite();
                break;
        }
    }
}
