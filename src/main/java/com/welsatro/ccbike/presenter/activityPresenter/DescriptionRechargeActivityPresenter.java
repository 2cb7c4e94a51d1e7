/*
 * Binds a BasePresenter to DescriptionRechargeActivity without adding any state or behaviour of
 * its own.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.DescriptionRechargeActivity;

public class DescriptionRechargeActivityPresenter extends
		BasePresenter<DescriptionRechargeActivity> {

}
