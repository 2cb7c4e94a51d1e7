/*
 * Plays the push_left_in and push_left_out transition when a subclass finishes; checking
 * isFinishing in onPause keeps ordinary pauses, such as opening another screen, on the default
 * animation.
 */
package com.welsatro.ccbike.view.activity;

import com.welsatro.ccbike.R;
import com.welsatro.ccbike.presenter.BasePresenter;

/**
 * 退出时候带动画的activity
 */

public abstract class BaseRightAnimationActivity<T extends BasePresenter> extends BaseActivity<T> {

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing())
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
