/*
 * Picks the next screen on startup by login state and closes itself right away.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.activityPresenter.LauncherActivityPresenter;

/**
 * 启动页：有缓存用户时进入主页，否则进入登录页
 */
@RequiresPresenter(LauncherActivityPresenter.class)
public class LauncherActivity extends BaseActivity<LauncherActivityPresenter> {

    @Override
    protected void initViews() {
        if (UserModel.isLogin()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // finish() runs after either branch, so going back from the next screen never returns to
        // the launcher.
        finish();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_launcher;
    }
}
