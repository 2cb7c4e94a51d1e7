/*
 * Callback for location fixes and for hotspot connection messages, each with its own method.
 */
package com.welsatro.ccbike.library.map;

import com.welsatro.ccbike.model.bean.MyLocation;

/**
 * 定位回调, 在主线程调用
 */
public interface LocationListener {

    void onReceiveLocation(MyLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int connectHotSpotMessage);
}
