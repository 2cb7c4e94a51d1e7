/*
 * Holds the WeChat app identifier that WXSDKHelper registers with the SDK.
 */
package com.welsatro.ccbike.wxapi;

public interface WXContact {

    String APP_ID = "YOUR_WX_APP_ID";

}
