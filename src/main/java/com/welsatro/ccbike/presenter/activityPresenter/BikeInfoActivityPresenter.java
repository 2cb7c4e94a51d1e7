/*
 * Runs the unlock sequence for one bike. onCreate takes the lock id and Bluetooth address from the
 * intent. checkNetwork confirms the server is reachable before the view calls openLock, which
 * broadcasts a connect request to LockService2. While the screen is resumed, two receivers listen:
 * the ready event triggers the open-lock broadcast, and the open result leads to
 * submitUnlockSuccess. That call reports to the server and passes the returned order number to the
 * view.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.AppModel;
import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.view.LockService2;
import com.welsatro.ccbike.view.activity.BikeInfoActivity;

import java.util.Date;
import java.util.HashMap;

/**
 * 开车前界面的Presenter
 */
public class BikeInfoActivityPresenter extends BasePresenter<BikeInfoActivity> {

    private String bleAddress;
    private String lockId;
    /**
     * Evaluated when the presenter is constructed, so a current user must already exist. The value
     * is later sent as the userId extra of the open-lock broadcast.
     */
    private int uuid = JUtil.hex2Int(UserModel.getCurrentUser().uuid);

    /**
     * Created once and reused, so the same instances are registered in onResume and unregistered
     * in onPause.
     */
    private LockReadyReceiver lockReadyReceiver = new LockReadyReceiver();
    private OpenResultReceiver openResultReceiver = new OpenResultReceiver();


    @Override
    protected void onCreate(@NonNull BikeInfoActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        Intent intent = view.getIntent();
        this.lockId = intent.getStringExtra("lockId");
        this.bleAddress = intent.getStringExtra("bleAddress");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so lock events that arrive while paused are missed.
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls must stay paired with those in onPause.
        getView().registerReceiver(lockReadyReceiver, new IntentFilter(LockService2.ACTION_LOCK_READY));
        getView().registerReceiver(openResultReceiver, new IntentFilter(LockService2.ACTION_OPEN_RESULT));
    }

    @Override
    protected void onPause() {
        super.onPause();
        getView().unregisterReceiver(lockReadyReceiver);
        getView().unregisterReceiver(openResultReceiver);
    }

    @Override
    protected void onCreateView(@NonNull BikeInfoActivity view) {
        super.onCreateView(view);
        view.display(lockId);
    }


    /**
     * 开锁。
     * 确认开锁之前，首先要先发一个广播，连接上锁。
     * (connect)
     */
    public void openLock() {
        // Only starts the connection; the open command itself is sent later by LockReadyReceiver
        // once the lock reports ready.
        getView().sendBroadcast(new Intent().setAction(LockService2.ACTION_CONNECT).putExtra("bleAddress", bleAddress));
    }

    /**
     * 检查网络，成功后开锁
     */
    public void checkNetwork() {
        getView().showProgress();
        AppModel.checkNetwork(new CallbackHandler<Object>() {
            @Override
            public void onSuccess(ResponseData<Object> responseData) {
                getView().dismissProgress();
                // The view's openLock runs only after the server check succeeds.
                getView().openLock();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("请检查网络");
            }
        });
    }

    /**
     * 确定开锁
     * 确定后请求网络，访问会返回订单号
     */
    private void submitUnlockSuccess() {
        BikeModel.openLockSuccess(UserModel.getCurrentUser().userId, this.lockId, new CallbackHandler<HashMap<String, String>>() {
            @Override
            public void onError(Throwable e) {
                getView().openLockFailure("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<HashMap<String, String>> responseData) {
                // The order number comes from the order key of the first map; if that key is
                // missing, null is passed on.
                getView().openLockSuccess(responseData.getFirstData().get("order"), lockId);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().openLockFailure(message);
            }
        });
    }


    /**
     * 锁就绪广播。
     * lockStatus == 1 表示锁已打开，否则在未超时时发送开锁广播
     */
    private class LockReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            JUtil.log("收到锁Ready");
            LockService2.BleInfo info = (LockService2.BleInfo) intent.getSerializableExtra("bleInfo");
            if (info.lockStatus == 1) {
                getView().hadOpen();
            } else if (!getView().isOverTime()) {
                Intent openLockIntent = new Intent(LockService2.ACTION_OPEN_LOCK);
                openLockIntent.putExtra("deviceId", lockId);
                openLockIntent.putExtra("userId", uuid);
                getView().sendBroadcast(openLockIntent);
            }
        }
    }


    /**
     * 开锁结果广播。
     * result 为 0 时，确认开锁。
     */
    private class OpenResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 1 makes a missing extra count as cannot-open. A value other than 0 or
            // 1 is shown as a data error; for example, result 2 shows 数据错误.
            int result = intent.getIntExtra("result", 1);
            Date date = (Date) intent.getSerializableExtra("date");
            JUtil.log("result = " + result);
            if (result == 0) {
                submitUnlockSuccess();
            } else {
                getView().openLockFailure(result == 1 ? "无法打开车锁" : "数据错误");
            }
        }
    }
}
