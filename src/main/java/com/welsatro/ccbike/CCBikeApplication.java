/*
 * Records the application object in a static field, then initializes preferences, the database and
 * Fresco, and starts the lock service. The static instance lets code without a Context reach the
 * application, and sendOfflineBroadcast uses it to send the offline action.
 */
package com.welsatro.ccbike;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.db.DBManager;
import com.welsatro.ccbike.view.LockService2;
import com.welsatro.ccbike.view.activity.BaseActivity;

public class CCBikeApplication extends Application {
    private static CCBikeApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers run, so anything they reach can already call getInstance();
        // sendOfflineBroadcast before onCreate would hit a null instance.
        instance = this;
        PreferencesModel.initialize(this);
        DBManager.initialize(this);
        Fresco.initialize(this);
        // 蓝牙锁服务：MainActivity 与各 presenter 通过广播与之通信
        startService(new Intent(this, LockService2.class));
    }

    public static CCBikeApplication getInstance() {
        return instance;
    }

    /**
     * 账号在其他设备登录，通知界面下线
     */
    public static void sendOfflineBroadcast() {
        instance.sendBroadcast(new Intent(BaseActivity.S_OFFLINE_ACTION));
    }
}
