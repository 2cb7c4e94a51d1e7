/*
 * Presenter for the packet detail screen that adds nothing to BasePresenter's behaviour.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.PacketInfoActivity;

public class PacketInfoActivityPresenter extends BasePresenter<PacketInfoActivity> {

}
