/*
 * Keeps the one RequestCall set through setRequestCall and cancels it in onDestroy, so a pending
 * request does not outlive the screen.
 */
package com.welsatro.ccbike.presenter;

import com.jude.beam.bijection.Presenter;
import com.welsatro.ccbike.model.RequestCall;

/**
 * 基类Presenter
 */
public class BasePresenter<ViewType> extends Presenter<ViewType> {
    RequestCall call;

    /**
     * Overwrites any earlier call without cancelling it; only the last one stored is cancelled on
     * destroy.
     */
    protected void setRequestCall(RequestCall call) {
        this.call = call;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancle();
        }
    }
}
