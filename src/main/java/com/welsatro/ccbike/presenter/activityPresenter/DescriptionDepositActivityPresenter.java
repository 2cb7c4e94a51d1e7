/*
 * Binds a BasePresenter to DescriptionDepositActivity without adding any state or behaviour of its
 * own.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.DescriptionDepositActivity;

public class DescriptionDepositActivityPresenter extends
		BasePresenter<DescriptionDepositActivity> {

}
