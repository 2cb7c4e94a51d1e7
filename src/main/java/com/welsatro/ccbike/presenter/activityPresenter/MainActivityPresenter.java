/*
 * Drives the map home screen. It loads the cached user and silently checks for an app update on
 * creation, sets up one-shot positioning once the view exists, and on each resume refreshes the
 * user and re-positions after two seconds. The refreshed user decides whether an unfinished trip
 * is resumed or a reservation is shown. A trip resumed this way starts tracking through
 * startPosition, which binds the position service and starts a trace; stopPosition tears both
 * down, and closeLock calls it after the server accepts the lock closing. The update flow chains
 * the version check into download and then installation through a system intent.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.LocationListener;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.library.map.TraceManager;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.AppModel;
import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.ReservationModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.TraceModel;
import com.welsatro.ccbike.model.TripModel;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Bike;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.TimeUtil;
import com.welsatro.ccbike.view.LockService2;
import com.welsatro.ccbike.view.PositionService;
import com.welsatro.ccbike.view.activity.BikeInfoActivity;
import com.welsatro.ccbike.view.activity.MainActivity;

import java.io.File;
import java.util.List;

public class MainActivityPresenter extends BasePresenter<MainActivity> {

    /**
     * Starts as the locally cached user and is replaced by each successful profile fetch; onResume
     * shows it before the fresh fetch returns.
     */
    private User mUser;
    //地图操作者
    private MapController mapController;
    //地图定位辅助类
    private PositionManager positionHelper;
    /**
     * Null until the bound position service reports its first location; later fixes overwrite it.
     */
    private MyLocation mLastLocation;
    private TraceManager mTraceManager;
    /**
     * Set by startPosition; closeLock sends mTripId to the server, so it holds the trip id only
     * after tracking has started.
     */
    private String mLockId;
    private String mTripId;
    // 骑行定位服务：保存行程的定位点(结束行程时计算里程和轨迹)，并记下最后位置
    private PositionService mPositionService;
    /**
     * On connect it casts the binder to get the service and starts it with a listener that keeps
     * only the newest location.
     */
    private final ServiceConnection mPositionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPositionService = ((PositionService.PositionBinder) service).getService();
            mPositionService.start(new PositionService.LocationListener() {
                @Override
                public void onReceiveLocation(@NonNull MyLocation location) {
                    mLastLocation = location;
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes stopPosition skip stop and unbind for a service that is
            // already gone.
            mPositionService = null;
        }
    };

    @Override
    protected void onCreate(@NonNull MainActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        mUser = UserModel.getCurrentUser();
        checkAppVersion();
    }

    @Override
    protected void onCreateView(@NonNull MainActivity view) {
        super.onCreateView(view);
        initPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch is asynchronous, so the cached user is shown immediately below and replaced
        // when the response arrives.
        refreshUserInfo();
        if (mUser != null) {
            getView().setData(mUser);
        }
        // A Handler built here uses the calling thread's looper; position() runs on that thread
        // 2000 ms after every resume.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                position();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化地图操作类
     */
    private void initPosition() {
        // Needs the map view from the activity, which is why it runs from onCreateView rather than
        // onCreate.
        mapController = new MapController(getView().getMapView().getMap());
        positionHelper = new PositionManager(getView(), new LocationListener() {
            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }

            @Override
            public void onReceiveLocation(@NonNull MyLocation location) {
                mapController.position(location.getLatLng());
                // Positioning stops after the first fix, making each position() call one-shot; the
                // map centers on that fix.
                positionHelper.stop();
                // Nearby bikes are loaded only when the screen shows neither a ride nor a
                // reservation.
                if (!getView().isBikeing() && !getView().isReserving()) {
                    getAroundBike(location);
                }
            }
        });
    }

    /**
     * 定位
     */
    public void position() {
        positionHelper.start();
    }

    /**
     * 获取自行车信息
     * @param location 定位
     */
    private void getAroundBike(MyLocation location) {
        // Network errors are ignored. Each bike gets its own marker, and bikes whose isPacket() is
        // true use the packet icon instead of the normal one.
        TraceModel.fetchAroundBikes(getView(), location.getLatitude(), location.getLongitude(),
                new LocalCallbackHandler<List<Bike>>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<Bike> bikes) {
                        for (Bike bike : bikes) {
                            mapController.addMarker(bike, bike.isPacket()? R.drawable.ic_bike_packet:R.drawable.ic_bike_normal);
                        }
                    }
                });
    }

    /**
     * 更新地图状态(找到中心位置，获取自行车信息)
     * @param mapStatus 地图状态
     */
    public void updateMapState(MapStatus mapStatus) {
        // Called after the user moves the map, so bikes are searched around the new map center
        // rather than the device position.
        LatLng centerLatLng = mapStatus.target;
        // The constructor takes longitude first, then latitude.
        MyLocation location = new MyLocation(centerLatLng.longitude, centerLatLng.latitude);
        getAroundBike(location);
    }

    /**
     * 开启追踪
     * @param tripId 对应的订单ID
     * @param lockId 车锁ID
     */
    public void startPosition(String tripId, String lockId) {
        // Both ids are stored before the service is bound so that closeLock and the getters see
        // them during the ride.
        mLockId = lockId;
        mTripId = tripId;
        // BIND_AUTO_CREATE creates the position service if it is not running; the connection above
        // starts it once bound.
        getView().bindService(new Intent(getView(), PositionService.class), mPositionConnection, Context.BIND_AUTO_CREATE);
        // The trace is keyed by the lock id. Gathering starts only after onStartTraceCallback
        // reports error number 0; the other callbacks only log.
        mTraceManager = new TraceManager(getView(), mLockId)
                .setTraceListener(new OnTraceListener() {
                    // 绑定服务回调接口
                    @Override
                    public void onBindServiceCallback(int errorNo, String msg) {
                        JUtil.log("绑定了trace服务" + errorNo + "  " + msg);
                    }

                    // 开启服务回调接口
                    @Override
                    public void onStartTraceCallback(int errorNo, String msg) {
                        JUtil.log("开始trace" + errorNo + "  " + msg);
                        if (errorNo == 0) {
                            mTraceManager.start();
                        }
                    }

                    // 停止服务回调接口
                    @Override
                    public void onStopTraceCallback(int errorNo, String msg) {
                        JUtil.log("停止trace");
                    }

                    // 开启采集回调接口
                    @Override
                    public void onStartGatherCallback(int errorNo, String msg) {
                        JUtil.log("开始轨迹追踪" + errorNo + "  " + msg);
                    }

                    // 停止采集回调接口
                    @Override
                    public void onStopGatherCallback(int errorNo, String msg) {
                        JUtil.log("停止轨迹追踪" + errorNo + "  " + msg);
                    }

                    // 推送回调接口
                    @Override
                    public void onPushCallback(byte messageNo, PushMessage message) {
                        JUtil.log("推送数据到服务器");
                    }
                })
                .create();
    }

    /**
     * 停止追踪
     */
    public void stopPosition() {
        // Each part is checked for null and cleared after stopping, so calling this when nothing
        // runs, or twice, does nothing extra.
        if (mTraceManager != null) {
            mTraceManager.stopTrace();
            mTraceManager = null;
        }
        if (mPositionService != null) {
            mPositionService.stop();
            getView().unbindService(mPositionConnection);
            mPositionService = null;
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        UserModel.getCurrentUserInfo(new CallbackHandler<User>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<User> data) {
                // The server user replaces the cached one. Its biking flag is compared with the
                // view's state to choose what to restore.
                mUser = data.getFirstData();
                getView().setData(mUser);
                // The server says a ride is active but the screen does not show one, so the trip
                // is reloaded using the user's order number.
                if (mUser.isBiking() && !getView().isBikeing()) {
                    getTripInfo(mUser.ordNumber);
                }
                // No ride on either side: look for a reservation. If both show a ride, nothing is
                // done.
                if (!mUser.isBiking() && !getView().isBikeing()) {
                    getReservation();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * 获取预约
     */
    private void getReservation() {
        ReservationModel.fetchReservation(new CallbackHandler<Reservation>() {
            @Override
            public void onSuccess(ResponseData<Reservation> data) {
                // A reservation is shown only when the response has data and the first item is
                // valid; otherwise, or on a server failure, the ride/reservation panel is
                // dismissed. Network errors are only printed.
                if (data.isDataNotEmpty() && data.getFirstData().isValid()) {
                    getView().showReservation(data.getFirstData());
                } else {
                    getView().dismissBiking();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissBiking();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 取消预约
     * @param reservation 预约
     */
    public void cancelReservation(Reservation reservation) {
        ReservationModel.cancelReservation(reservation.id, new CallbackHandler<Reservation>() {
            @Override
            public void onSuccess(ResponseData<Reservation> data) {
                // Every outcome dismisses the progress indicator; only success also closes the
                // panel and shows a success dialog.
                getView().dismissProgress();
                getView().dismissBiking();
                SweetAlertDialogManager.createAndShowSuccess(getView(), "取消预约成功", "", null);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络异常，取消预约失败！");
            }
        });
    }

    /**
     * 获取trip信息
     * @param tripId
     */
    private void getTripInfo(String tripId) {
        getView().showProgress("继续骑行...");
        TripModel.getTrip(tripId, new CallbackHandler<Trip>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                e.printStackTrace();
                getView().showToast("获取骑行数据失败");
            }

            @Override
            public void onSuccess(ResponseData<Trip> data) {
                getView().dismissProgress();
                Trip trip = data.getFirstData();
                if (trip.isBiking()) {
                    JUtil.log("读取成功");
                    // Elapsed ride time is the interval from the trip's start time to now,
                    // computed by TimeUtil and passed to the view.
                    int time = TimeUtil.getDatesInterval(TimeUtil.getCurrentDate(), trip.getStartTime());
                    getView().showBiking(trip.lockId, time);
                    // The trip's order number becomes mTripId, so a later closeLock reports
                    // against this resumed trip.
                    startPosition(trip.orderNumber, trip.lockId);
                    // The lock's Bluetooth address is looked up and handed to the lock service to
                    // reconnect. A trip that is no longer biking only dismisses the progress.
                    connectBle(trip.lockId);
                }

            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
            }
        });
    }

    /**
     * 关锁
     */
    public void closeLock() {
        // Uses the trip id stored by startPosition. Tracking is stopped only after the server
        // confirms, so a failure leaves the ride being tracked.
        BikeModel.closeLockSuccess(mTripId, new CallbackHandler<Trip>() {
            @Override
            public void onError(Throwable e) {
                getView().closeLockFailure("停止骑车失败，网络错误");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<Trip> data) {
                stopPosition();
                getView().closeLockSuccess(data.getFirstData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().closeLockFailure(message);
            }
        });
    }

    /**
     * 连接车锁
     * @param bikeNumber
     */
    private void connectBle(String bikeNumber) {
        // Callers pass a lock id here. The MAC address returned by the server is uppercased and
        // broadcast with ACTION_CONNECT under the extra bleAddress.
        BikeModel.getLockMac(bikeNumber, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                String bleAddress = data.getFirstData().toUpperCase();
                getView().sendBroadcast(new Intent()
                        .setAction(LockService2.ACTION_CONNECT)
                        .putExtra("bleAddress", bleAddress));
            }

            @Override
            public void onFailure(int code, String message) {
                getView().showToast(message);
            }
        });
    }

    public void openBikeReservation(final String bikeNumber) {
        // Same MAC lookup as connectBle, but the result opens BikeInfoActivity with the lock id
        // and uppercased address as extras instead of broadcasting.
        BikeModel.getLockMac(bikeNumber, new CallbackHandler<String>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("网络错误，获取MAC地址失败");
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                getView().dismissProgress();
                String bleAddress = data.getFirstData().toUpperCase();

                Intent intent = new Intent(getView(), BikeInfoActivity.class);
                intent.putExtra("lockId", bikeNumber);
                intent.putExtra("bleAddress", bleAddress);
                getView().startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });

    }


    public String getTripId() {
        return mTripId;
    }

    public String getLockId() {
        return mLockId;
    }

    public MyLocation getLastLocation() {
        return mLastLocation;
    }

    /**
     * 点击开始骑行
     */
    public void onClickStartBike() {
        getView().showProgress();
        // The profile is fetched again before a ride starts, so startBike runs only after the
        // server answers successfully and the view holds the latest user.
        UserModel.getCurrentUserInfo(new CallbackHandler<User>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络异常，请检查网络");

            }

            @Override
            public void onSuccess(ResponseData<User> data) {
                getView().dismissProgress();
                mUser = data.getFirstData();
                getView().setData(mUser);
                getView().startBike();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }

    /**
     * 检查更新
     */
    private void checkAppVersion() {
        // The silent check run at creation: failures are only logged, and a dialog appears only
        // when an update is offered.
        AppModel.checkAppUpdate(new CallbackHandler<String>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                JUtil.log("检查更新失败,网络错误，请检查网络");
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                String currentVersion = JUtil.getAppVersionName(getView());
                String lastVersionName = data.getFirstData();

                // Any difference between the server's version name and the installed one counts as
                // an update; names are compared as strings, not ordered.
                if (!TextUtils.equals(lastVersionName, currentVersion)) {
                    // If the package for that version is already downloaded, the dialog offers to
                    // install it; otherwise it offers to download first.
                    if (AppModel.hasDownloadLastAppFile(lastVersionName)) {
                        String msg = "当前版本为 " + currentVersion + "\n" + "最新版本为" + lastVersionName + "\n安装包已下载，是否立即安装?";
                        SweetAlertDialogManager.createAndShowWarning(getView(), "检查更新成功", msg, new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                installLastApp(AppModel.getLastAppFilePath());
                                dialogManager.dismiss();
                            }
                        });
                    } else {
                        String msg = "当前版本为 " + currentVersion + "\n" + "最新版本为" + lastVersionName + "\n是否立即更新?";
                        SweetAlertDialogManager.createAndShowWarning(getView(), "检查更新成功", msg, new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                downloadAppFile(lastVersionName, dialogManager);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }


    /**
     * 检查更新
     */
    public void checkAppUpdate() {
        // User-triggered check: one progress dialog is created up front and turned into the
        // success, warning or error result, so only one dialog is shown.
        final SweetAlertDialogManager dialogManager = SweetAlertDialogManager.createAndShowProgress(getView(),
                "检查更新", "正在检查最新版本，请稍等");

        AppModel.checkAppUpdate(new CallbackHandler<String>() {

            @Override
            public void onError(Throwable e) {
                dialogManager.asError("检查更新失败", "网络错误，请检查网络", null);
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                String currentVersion = JUtil.getAppVersionName(getView());
                String lastVersionName = data.getFirstData();

                // Equal version names mean up to date; any other name leads to the install or
                // download offer.
                if (TextUtils.equals(lastVersionName, currentVersion)) {
                    dialogManager.asSuccess("检查更新成功", "已是最新！", null);
                } else if (AppModel.hasDownloadLastAppFile(lastVersionName)) {
                    dialogManager.asWarning("检查更新成功", "当前版本为 " + currentVersion + "\n" + "最新版本为" + lastVersionName + "\n安装包已下载，是否立即安装?", new OnSweetAlertDialogClickListener() {
                        @Override
                        public void onClick(SweetAlertDialogManager dialogManager) {
                            installLastApp(AppModel.getLastAppFilePath());
                            dialogManager.dismiss();
                        }
                    });

                } else {
                    dialogManager.asWarning("检查更新成功", "当前版本为 " + currentVersion + "\n" + "最新版本为" + lastVersionName + "\n是否立即更新?", new OnSweetAlertDialogClickListener() {
                        @Override
                        public void onClick(SweetAlertDialogManager dialogManager) {
                            downloadAppFile(lastVersionName, dialogManager);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dialogManager.asError("检查更新失败", message, null);
            }
        });
    }

    /**
     * 下载最新版本程序
     * @param newVersionName 最新版本名字
     * @param dialogManager Dialog提示
     */
    private void downloadAppFile(String newVersionName, final SweetAlertDialogManager dialogManager) {
        // The same dialog switches to progress while downloading. onNext receives the saved file
        // path, and confirming installs it.
        dialogManager.asProgress("正在下载", "请稍等...");
        AppModel.downloadAppFile(newVersionName, new LocalCallbackHandler<String>() {

            @Override
            public void onError(Throwable e) {
                dialogManager.asError("下载失败", "网络错误", null);
            }

            @Override
            public void onNext(final String fileName) {
                dialogManager.asWarning("下载成功", "立即安装", new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        installLastApp(fileName);
                        dialogManager.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 安装新安装包
     * @param fileName 文件位置
     */
    private void installLastApp(String fileName) {
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getView(), "com.welsatro.ccbike", file);//通过FileProvider创建一个content类型的Uri

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions pass the file URI directly. In both branches the package-archive MIME
            // type routes the intent to the system installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        getView().startActivity(intent);
    }

}
