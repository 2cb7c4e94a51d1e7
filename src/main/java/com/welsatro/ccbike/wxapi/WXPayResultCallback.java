/*
 * Receives a WeChat payment's outcome, one method per result, each given an Activity.
 */
package com.welsatro.ccbike.wxapi;

import android.app.Activity;

public interface WXPayResultCallback {

    void cancle(Activity activity);

    void success(Activity activity);

    void failure(Activity activity);

}
