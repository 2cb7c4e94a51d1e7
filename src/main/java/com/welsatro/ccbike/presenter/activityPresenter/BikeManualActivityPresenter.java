/*
 * Resolves a typed bike number to the lock's Bluetooth address through BikeModel.getLockMac, then
 * gives the number and address to the view to start scanning; any failure shows a MAC lookup
 * error.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.BikeManualActivity;

public class BikeManualActivityPresenter extends BasePresenter<BikeManualActivity> {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void unlockByBle(final String bikeNumber) {
        BikeModel.getLockMac(bikeNumber, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().showGetMacFailure("网络错误，获取MAC地址失败");
            }

            @Override
            public void onSuccess(ResponseData<String> responseData) {
                // 开蓝牙去搜车
                String bleAddress = responseData.getFirstData().toUpperCase();
                // The address is upper-cased first, so a1:b2 reaches the scan as A1:B2.
                getView().startScanResult(bikeNumber, bleAddress);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().showGetMacFailure(message);
            }
        });
    }
}
