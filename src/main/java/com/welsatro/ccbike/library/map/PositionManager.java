/*
 * Wraps a Baidu LocationClient built on the application context and hands each BDLocation to the
 * given LocationListener as a MyLocation.
 */
package com.welsatro.ccbike.library.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welsatro.ccbike.model.bean.MyLocation;

/**
 * 定位辅助类: start() 开始定位, stop() 停止; 可重复调用, 停止后可再次开始
 */
public class PositionManager {
    private final LocationClient locationClient;

    public PositionManager(Context context, final LocationListener listener) {
        // The application context keeps the client from holding on to an activity.
        locationClient = new LocationClient(context.getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only onReceiveLocation is forwarded; this class never calls the hotspot
                // callback.
                listener.onReceiveLocation(new MyLocation(location));
            }
        });
    }

    public void start() {
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }
}
