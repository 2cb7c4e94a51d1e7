/*
 * Presenter for the user guide screen, adding nothing to BasePresenter.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.UserGuideActivity;

public class UserGuideActivityPresenter extends BasePresenter<UserGuideActivity> {
}
