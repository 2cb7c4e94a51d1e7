/*
 * Ties Baidu trace collection for one entity to a PositionManager: each fix is stored in
 * currentLocation and uploaded at once, and a main-thread Handler task re-uploads the stored fix
 * on a fixed interval. setTraceListener must come before create(), start() and stopTrace(), since
 * each passes the listener held at call time. stopTrace() cancels the timer and stops location,
 * gathering and the service together.
 */
package com.welsatro.ccbike.library.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.model.OnTraceListener;
import com.welsatro.ccbike.model.bean.MyLocation;

/**
 * 鹰眼轨迹: create() 开启轨迹服务, 服务开启后 start() 开始采集,
 * 每个新定位点和每 5 秒上传一次当前位置; stopTrace() 停止
 */
public class TraceManager {
    private static final long UPLOAD_INTERVAL = 5000;

    private final String entityName;
    private final LBSTraceClient traceClient;
    private final PositionManager positionManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTraceListener traceListener;
    /**
     * Latest fix, shared by the location callback and the timer task; null until the first fix
     * arrives, and upload() sends nothing while it is null.
     */
    private MyLocation currentLocation;

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            upload();
            // Reschedules itself, so the task repeats every UPLOAD_INTERVAL ms until
            // removeCallbacks cancels it.
            handler.postDelayed(this, UPLOAD_INTERVAL);
        }
    };

    public TraceManager(Context context, String entityName) {
        this.entityName = entityName;
        traceClient = new LBSTraceClient(context);
        positionManager = new PositionManager(context, new LocationListener() {
            @Override
            public void onReceiveLocation(MyLocation location) {
                // Stored before uploading, so the timer task keeps re-sending this same fix until
                // a newer one arrives.
                currentLocation = location;
                upload();
            }

            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int connectHotSpotMessage) {

            }
        });
    }

    public TraceManager setTraceListener(OnTraceListener listener) {
        traceListener = listener;
        return this;
    }

    /**
     * 开启轨迹服务, 结果由 onStartTraceCallback 返回
     */
    public TraceManager create() {
        traceClient.startTrace(traceListener);
        return this;
    }

    /**
     * 开始采集
     */
    public void start() {
        // Removing first keeps repeated start() calls from running two timer chains at once.
        handler.removeCallbacks(uploadTask);
        handler.postDelayed(uploadTask, UPLOAD_INTERVAL);
        positionManager.start();
        traceClient.startGather(traceListener);
    }

    /**
     * 停止采集和轨迹服务
     */
    public void stopTrace() {
        handler.removeCallbacks(uploadTask);
        positionManager.stop();
        traceClient.stopGather(traceListener);
        traceClient.stopTrace(traceListener);
    }

    private void upload() {
        if (currentLocation != null) {
            traceClient.uploadLocation(entityName, currentLocation.getLatitude(),
                    currentLocation.getLongitude(), System.currentTimeMillis() / 1000);
        }
    }
}
