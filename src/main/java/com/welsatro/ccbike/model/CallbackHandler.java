/*
 * Base subscriber for server responses. onNext sends a success to onSuccess, code 400 to an
 * app-wide offline broadcast instead of onFailure, and any other failure to onFailure with its
 * code and message. onError is left for subclasses to implement.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.CCBikeApplication;

import rx.Subscriber;

/**
 * Description:网络请求结果回调
 */
public abstract class CallbackHandler<T> extends Subscriber<ResponseData<T>> {
    private static final int CODE_AUTHENTIC_FAILURE = 400;

    @Override
    public final void onNext(ResponseData<T> responseData) {
        if(responseData.isSuccess()){
            onSuccess(responseData);
        }else{
            if(responseData.getCode() == CODE_AUTHENTIC_FAILURE){
                CCBikeApplication.sendOfflineBroadcast();
            }else {
                onFailure(responseData.getCode(),responseData.getMessage());
            }
        }
    }

    public abstract void onFailure(int code,String msg);
    public abstract void onSuccess(ResponseData<T> data);

    @Override
    public void onCompleted() {

    }
}
