/*
 * Presenter for the user agreement screen, adding nothing to BasePresenter.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.UserAgreementActivity;

public class UserAgreementActivityPresenter extends BasePresenter<UserAgreementActivity> {
}
