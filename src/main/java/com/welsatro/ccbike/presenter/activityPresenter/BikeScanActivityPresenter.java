/*
 * Drives the Bluetooth unlock screen. unlockByBle starts a 30-second timeout and asks BikeModel
 * for the lock's MAC address; on success it hands the bike number and the upper-cased address to
 * the view to scan for. The pending request and the timer are shared state: onBackPressed and
 * onDestroy both stop the timer and cancel and clear the request, so isUnlocking reports whether a
 * request handle is still held.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.RequestCall;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.view.activity.BikeScanActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BikeScanActivityPresenter extends BasePresenter<BikeScanActivity> {
    /**
     * Each startTimer call creates a new Timer here, and stopTimer cancels only the most recent
     * one.
     */
    private Timer mTimer;
    private RequestCall mRequestCall;

    public boolean isUnlocking() {
        return mRequestCall != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        if (mRequestCall != null) {
            mRequestCall.cancle();
            mRequestCall = null;
        }
    }

    public void onBackPressed() {
        // Cancelling and nulling the call makes isUnlocking return false afterwards. The timeout
        // is stopped with it.
        stopTimer();
        if (mRequestCall != null) {
            mRequestCall.cancle();
            mRequestCall = null;
        }
    }

    /**
     * 蓝牙开锁，先从服务器获取锁的MAC地址，再交给界面用蓝牙开锁
     *
     * @param bikeNumber 车编号
     */
    public void unlockByBle(String bikeNumber) {
        startTimer();
        mRequestCall = BikeModel.getLockMac(bikeNumber, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().showGetMacFailure("网络错误，获取MAC地址失败");
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                // Upper-casing normalises the address before the view uses it, so "ab:cd" becomes
                // "AB:CD".
                String bleAddress = data.getFirstData().toUpperCase();
                getView().startScanResult(bikeNumber, bleAddress);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().showGetMacFailure(message);
            }
        });
    }

    private void startTimer() {
        // 计时器，蓝牙开锁30秒没结果，提示超时
        mTimer = new Timer();
        // Fires once after 30 * 1000 = 30000 ms unless stopTimer cancels it first; it then shows a
        // timeout toast and closes the unlocking display.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getView().showToast("蓝牙开锁超时");
                getView().dismissUnlocking();
            }
        }, 30 * 1000);
    }

    private void stopTimer() {
        // The null check covers a back press or destruction before any unlock was started.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void log(String str) {
        JUtil.log(str);
    }
}
