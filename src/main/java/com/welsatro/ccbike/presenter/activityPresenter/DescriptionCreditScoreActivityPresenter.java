/*
 * Binds a BasePresenter to DescriptionCreditScoreActivity without adding any state or behaviour of
 * its own.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.DescriptionCreditScoreActivity;

public class DescriptionCreditScoreActivityPresenter extends
		BasePresenter<DescriptionCreditScoreActivity> {

}
