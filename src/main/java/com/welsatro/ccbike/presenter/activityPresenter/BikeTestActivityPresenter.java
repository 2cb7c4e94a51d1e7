/*
 * Runs a ride's server calls for the bike test screen. startBike stores the ride id from a
 * successful start, and biking and stopBike send that id with each later location. The id lives in
 * a field, so it is null until a start succeeds. Start and stop results become toasts on the view,
 * while progress responses are ignored and their errors only printed.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.BikeTestActivity;

public class BikeTestActivityPresenter extends BasePresenter<BikeTestActivity>{

    /**
     * Ride id taken from the first data item of a successful start response; a later successful
     * start overwrites it.
     */
    private String pid;

    public void startBike(MyLocation location){
        BikeModel.startBike(location,new LocalCallbackHandler<ResponseData<String>>(){

            @Override
            public void onNext(ResponseData<String> responseData) {
                if (responseData.isSuccess()) {
                    pid = responseData.getFirstData();
                    getView().showToast("开始骑车成功");
                } else {
                    // The failure toast appends the server's message so the user sees why the
                    // start was refused.
                    getView().showToast("开始骑车失败，" + responseData.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                getView().showToast("开始骑车失败");
            }
        });
    }

    public void biking(MyLocation location){
        // Fire-and-forget: the response is never inspected, so each location report shows nothing
        // on screen.
        BikeModel.biking(pid, location, new LocalCallbackHandler<ResponseData<String>>() {
            @Override
            public void onNext(ResponseData<String> responseData) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void stopBike(MyLocation location){
        // The stored id is not cleared after stopping, so it stays until the next successful start
        // replaces it.
        BikeModel.stopBike(pid,location,new LocalCallbackHandler<ResponseData<String>>(){

            @Override
            public void onNext(ResponseData<String> responseData) {
                if (responseData.isSuccess()) {
                    getView().showToast("结束骑车成功");
                }else {
                    getView().showToast("结束骑车失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                getView().showToast("结束骑车失败");
            }
        });
    }
}
