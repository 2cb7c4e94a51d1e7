/*
 * Binds a BasePresenter to DescriptionPacketActivity without adding any state or behaviour of its
 * own.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.DescriptionPacketActivity;

public class DescriptionPacketActivityPresenter extends BasePresenter<DescriptionPacketActivity> {

}
