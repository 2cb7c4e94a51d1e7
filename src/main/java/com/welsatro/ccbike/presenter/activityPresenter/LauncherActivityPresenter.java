/*
 * Binds a BasePresenter to LauncherActivity with no state or behaviour of its own.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.LauncherActivity;

public class LauncherActivityPresenter extends BasePresenter<LauncherActivity> {

}
