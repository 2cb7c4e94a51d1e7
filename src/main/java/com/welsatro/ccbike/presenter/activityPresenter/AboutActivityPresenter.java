package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.AboutAcitivity;

/**
 * 关于界面
 */
public class AboutActivityPresenter extends BasePresenter<AboutAcitivity> {
    /**
     * 点击官网
     */
    public void onClickWebsite() {
    }
}
