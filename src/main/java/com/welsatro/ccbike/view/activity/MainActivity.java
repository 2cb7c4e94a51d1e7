/*
 * Home map screen that moves between three layouts: the idle state with its floating buttons, a
 * reservation panel, and a riding panel with a running TimerView. The visible layout is itself the
 * state, since isBikeing and isReserving only read view visibility. Lock events arrive as
 * broadcasts: the open-lock receiver switches to the riding layout and starts presenter position
 * tracking, and the close-lock receiver asks the presenter to close the lock. closeLockSuccess and
 * closeLockFailure are the public hooks for that outcome. The MapView lifecycle is forwarded from
 * each activity callback, and permissions and the GPS prompt are handled in onResume.
 */
package com.welsatro.ccbike.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.location.GPSManager;
import com.welsatro.ccbike.model.bean.Bike;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.rest.ServerConfig;
import com.welsatro.ccbike.presenter.activityPresenter.MainActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.view.LockService2;
import com.welsatro.ccbike.widget.BikeInfoPopupWindow;
import com.welsatro.ccbike.widget.TimerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(MainActivityPresenter.class)
public class MainActivity extends BaseActivity<MainActivityPresenter>
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, BaiduMap.OnMarkerClickListener {

    /**
     * Each request code below is matched in onActivityResult, so the three values must stay
     * distinct.
     */
    private static final int REQUEST_CODE_PERSONAL = 1;
    private static final int REQUEST_CODE_STOP_BIKE = 2;
    private static final int REQUEST_CODE_RESERVATION = 3;

    private DrawerLayout mDrawer;
    private SimpleDraweeView mAvatar;
    private TextView mTvPhone, mTvState;
    private TextView mTvNumber, mTvTime, mTvBikeNumber;
    private MapView mMapView;
    private View mFabBike, mFabPosition, mFabFault;
    private View mLayoutBiking, mLayoutReserving;
    private TimerView mTimerView;
    /**
     * user is assigned only by setData. The map-status listener and startBike read it without a
     * null check, so setData must run before either one.
     */
    private User user;
    /**
     * The reservation currently shown. It is assigned only by showReservation and read by the use
     * and cancel buttons.
     */
    private Reservation reservation;
    /**
     * Action for the open-lock-success broadcast. OpenLockSuccessReceiver is registered for it and
     * reads the lockId and tripId extras from it.
     */
    public static final String ACTION_OPEN_LOCK_SUCCESS = "com.welsatro.ccbike.openLockSuccess";
    private BroadcastReceiver closeLockReceiver = new CloseLockReceiver();
    private BroadcastReceiver openLockReceiver = new OpenLockSuccessReceiver();
    private BikeInfoPopupWindow bikeInfoPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mMapView is assigned in initViews, so initViews must already have run by the time
        // super.onCreate returns, or this call fails.
        mMapView.onCreate(this, savedInstanceState);
        // Sends ServerConfig.BIKE_CUSTOM_ID to LockService2 as the customId extra of its
        // initialize broadcast.
        sendBroadcast(new Intent(LockService2.ACTION_INITIALIZE).putExtra("customId", ServerConfig.BIKE_CUSTOM_ID));
        // 注册关锁广播
        registerReceiver(closeLockReceiver, new IntentFilter(LockService2.ACTION_CLOSE_LOCK), LockService2.PERMISSION_BROADCAST, null);
        // 注册开锁成功广播
        registerReceiver(openLockReceiver, new IntentFilter(ACTION_OPEN_LOCK_SUCCESS), LockService2.PERMISSION_BROADCAST, null);
    }

    @Override
    protected void initViews() {
        mTvNumber = $(R.id.tv_number);
        mTvTime = $(R.id.tv_time);
        mTvBikeNumber = $(R.id.tv_bike_number);
        mLayoutBiking = $(R.id.layout_biking);
        mLayoutReserving = $(R.id.layout_reserving);
        $(R.id.btn_use).setOnClickListener(this);
        $(R.id.btn_cancel).setOnClickListener(this);
        mMapView = $(R.id.bmapView);
        // The map starts at zoom level 18 and its built-in zoom controls are hidden.
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mMapView.showZoomControls(false);
        mMapView.getMap().setOnMarkerClickListener(this);
        mMapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // While riding, map movements are not passed to the presenter. Only idle or
                // reserving users get updateMapState calls when panning stops.
                if (!user.isBiking()) {
                    getPresenter().updateMapState(mapStatus);
                }
            }
        });
        mFabBike = $(R.id.fab_bike);
        mFabBike.setOnClickListener(this);
        mFabPosition = $(R.id.fab_position);
        mFabPosition.setOnClickListener(this);
        $(R.id.btn_stop).setOnClickListener(this);
        mFabFault = $(R.id.fab_fault);
        mFabFault.setOnClickListener(this);
        mDrawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header view 0 holds the personal button, the avatar, the phone text and the state text.
        // setData later fills the last three.
        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.btn_personal).setOnClickListener(this);
        mAvatar = headerView.findViewById(R.id.avatar);
        mTvPhone = headerView.findViewById(R.id.tv_phone);
        mTvState = headerView.findViewById(R.id.tv_state);
    }

    public MapView getMapView() {
        return mMapView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions are checked before the MapView resumes. Because of the flag, the request is
        // made only on the first resume.
        checkAndRequestPermission();
        mMapView.onResume();
        // 检测设备GPS
        if (!GPSManager.isOpen(this) && gpsDialog == null) {
            gpsDialog = SweetAlertDialogManager.createAndShowWarning(this, "打开GPS定位", "打开GPS定位更准确！",
                    new OnSweetAlertDialogClickListener() {
                        @Override
                        public void onClick(SweetAlertDialogManager dialogManager) {
                            // The dialog is dismissed first, and then GPSManager.openGPS is asked
                            // to turn GPS on.
                            gpsDialog.dismiss();
                            GPSManager.openGPS(MainActivity.this);
                        }
                    });
        }
    }

    private SweetAlertDialogManager gpsDialog;

    // 权限只在本界面第一次显示时申请，拒绝后回到界面不再反复申请
    private boolean permissionsRequested;

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionsRequested) {
            // The flag is set before any checks, so a later resume never repeats them, even when
            // nothing was missing this time.
            permissionsRequested = true;
            // 缺少的权限一次申请：前一个申请未结束时再申请会被取消
            List<String> missing = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // When all five permissions are already granted, no request is made at all.
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[0]), 12);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 12) {
            // Only a grant of ACCESS_COARSE_LOCATION triggers presenter.position(). A grant of
            // fine location alone, or of the other permissions, does nothing here.
            for (int i = 0; i < grantResults.length; i++) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getPresenter().position();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and are never reassigned, so both are
        // unregistered here.
        mMapView.onDestroy();
        // 反注册关锁广播
        if (closeLockReceiver != null) {
            unregisterReceiver(closeLockReceiver);
        }
        // 反注册开锁成功广播
        if (openLockReceiver != null) {
            unregisterReceiver(openLockReceiver);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then dismisses an open bike popup. Only when neither is
        // showing does it background the task.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else if (bikeInfoPopupWindow != null && bikeInfoPopupWindow.isShowing()) {
            bikeInfoPopupWindow.dismissWindow();
            // The popup reference is dropped, so the next back press does not find it showing
            // again.
            bikeInfoPopupWindow = null;
        } else {
            // The activity is not finished. With false, moveTaskToBack takes effect only when this
            // activity is the root of its task.
            moveTaskToBack(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_personal:
                startActivityForResult(new Intent(this, PersonalActivity.class), REQUEST_CODE_PERSONAL);
                break;
            case R.id.nav_check_update:
                getPresenter().checkAppUpdate();
                break;
            case R.id.nav_sport:
                startActivity(new Intent(this, SportMainActivity.class));
                break;
        }
        // The drawer is closed for every item, including ids not matched above, and true marks the
        // item as handled.
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView gets its share of the saved state. This pairs with mMapView.onCreate
        // receiving savedInstanceState.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 刷新登录用户数据
     */
    public void setData(User user) {
        this.user = user;
        // The phone text view shows user.userName. The state label shows the authenticated or
        // unauthenticated text depending on isRealNameSuccess.
        mTvPhone.setText(user.userName);
        if (user.isRealNameSuccess()) {
            mTvState.setText("已认证");
        } else {
            mTvState.setText("未认证");
        }
        FrescoDraweeViewManager.display(mAvatar, user.avatar);
    }

    /**
     * 开始用车
     */
    public void startBike() {
        // The branches are tried in order. For example, a user with a paid deposit and no
        // completed real-name check, who is neither unpaid, phone-verified nor refunding, reaches
        // the last branch and goes to CertificationActivity. A real-name-verified user matching
        // none of the deposit branches gets no action.
        if (user.isPaidMortgage() && user.isRealNameSuccess()) {
            startActivity(new Intent(this, BikeScanActivity.class));
        } else if (user.isUnPaidMortgage() || user.isVerifiedPhone()) {
            showToast("请先交纳押金");
            startActivity(new Intent(this, PayMortgageActivity.class));
        } else if (user.isRefunding()) {
            showToast("押金退还中");
            startActivity(new Intent(this, MyMortgageActivity.class));
        } else if (!user.isRealNameSuccess()) {
            showToast("请完成实名认证");
            startActivity(new Intent(this, CertificationActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_bike:
                getPresenter().onClickStartBike();
                break;
            case R.id.fab_position:
                getPresenter().position();
                break;
            case R.id.btn_personal:
                startActivityForResult(new Intent(this, PersonalActivity.class), REQUEST_CODE_PERSONAL);
                mDrawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.btn_stop:
                // 开启{@link BikeStopActivity}，传入行程、锁号、位置和骑行时间
                Intent intent = new Intent(this, BikeStopActivity.class);
                // Trip and lock ids come from the presenter. mTimerView must exist here, and
                // showBiking creates it.
                intent.putExtra("tripId", getPresenter().getTripId());
                intent.putExtra("lockId", getPresenter().getLockId());
                intent.putExtra("location", getPresenter().getLastLocation());
                intent.putExtra("time", mTimerView.getTime());
                startActivityForResult(intent, REQUEST_CODE_STOP_BIKE);
                break;
            case R.id.fab_fault:
                startActivity(new Intent(this, UserGuideActivity.class));
                break;
            case R.id.btn_use:
                // Uses the field set by showReservation to open the reserved bike's lock.
                getPresenter().openBikeReservation(reservation.lockId);
                break;
            case R.id.btn_cancel:
                SweetAlertDialogManager.createAndShowWarning(this, "取消预约", "确定取消已预约单车？",
                        new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                dialogManager.dismiss();
                                // The progress dialog appears only after the user confirms, and it
                                // stays up while the presenter cancels the reservation.
                                showProgress();
                                getPresenter().cancelReservation(reservation);
                            }
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three checks are separate ifs rather than an else-if chain. Since the request
        // codes differ, at most one of them matches a given result.
        if (requestCode == REQUEST_CODE_PERSONAL && resultCode == RESULT_OK) {
            // 个人中心返回成功，回到登录页
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        if (requestCode == REQUEST_CODE_STOP_BIKE && resultCode == RESULT_OK) {
            // 结束骑行，停止定位并显示结果
            getPresenter().stopPosition();
            Trip trip = (Trip) data.getSerializableExtra("data");
            closeLockSuccess(trip);
        }
        if (requestCode == REQUEST_CODE_RESERVATION && resultCode == RESULT_OK) {
            // 显示单车预约信息，更新界面布局
            Serializable obj = data.getSerializableExtra("reservation");
            // A result without a reservation extra leaves the current layout unchanged.
            if (obj != null) {
                showReservation((Reservation) obj);
            }
        }
    }

    /**
     * 显示关锁成功结果
     */
    public void closeLockSuccess(Trip trip) {
        // dismissBiking restores the idle layout and stops the timer. The progress dialog
        // dismissed next is the one shown by CloseLockReceiver or by a closeLockFailure retry.
        dismissBiking();
        dismissProgress();
        Intent intent = new Intent(MainActivity.this, BikeResultActivity.class);
        intent.putExtra("data", trip);
        startActivity(intent);
    }

    public void closeLockFailure(String errMsg) {
        dismissProgress();
        // Each confirmation repeats the same step as CloseLockReceiver: progress, then
        // presenter.closeLock(). A failure can therefore be retried any number of times.
        SweetAlertDialogManager.createAndShowWarning(this, errMsg, "请再次提交?",
                new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                        showProgress("停止骑行");
                        getPresenter().closeLock();
                    }
                });
    }

    /**
     * 显示骑行布局
     */
    public void showBiking(String lockId, int second) {
        // Hides the reservation panel and all three floating buttons, so only the riding panel is
        // visible. isBikeing then returns true.
        mLayoutReserving.setVisibility(View.GONE);
        mFabBike.setVisibility(View.GONE);
        mFabPosition.setVisibility(View.GONE);
        mFabFault.setVisibility(View.GONE);
        mLayoutBiking.setVisibility(View.VISIBLE);
        mTvNumber.setText(lockId);
        // 更新骑行时长
        mTimerView = new TimerView(mTvTime);
        mTimerView.start(second);
    }

    /**
     * 取消骑行，显示主布局
     */
    public void dismissBiking() {
        mLayoutReserving.setVisibility(View.GONE);
        mFabPosition.setVisibility(View.VISIBLE);
        mFabBike.setVisibility(View.VISIBLE);
        mFabFault.setVisibility(View.VISIBLE);
        mLayoutBiking.setVisibility(View.GONE);
        // The timer is stopped and cleared, so isBikeing and the stop button no longer see a
        // running ride.
        if (mTimerView != null) {
            mTimerView.stop();
            mTimerView = null;
        }
    }

    /**
     * 是否正在骑行
     */
    public boolean isBikeing() {
        // Riding state is read from the layout rather than from user, so it is true only between
        // showBiking and dismissBiking.
        return mLayoutBiking.getVisibility() == View.VISIBLE;
    }

    /**
     * 是否正在预约中
     */
    public boolean isReserving() {
        return mLayoutReserving.getVisibility() == View.VISIBLE;
    }

    /**
     * 显示单车预约信息
     */
    public void showReservation(Reservation reservation) {
        // A null argument is ignored, and any earlier reservation and layout stay in place.
        if (reservation != null) {
            this.reservation = reservation;
            mFabBike.setVisibility(View.GONE);
            mFabPosition.setVisibility(View.GONE);
            mFabFault.setVisibility(View.GONE);
            mLayoutBiking.setVisibility(View.GONE);
            mLayoutReserving.setVisibility(View.VISIBLE);
            mTvBikeNumber.setText(reservation.lockId);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) {
            // Markers whose extra info carries no "data" entry are ignored. Entries that are
            // present are treated as Bike objects.
            Serializable obj = marker.getExtraInfo().getSerializable("data");
            /**
             * 显示单车弹出窗
             */
            if (obj != null) {
                final Bike bike = (Bike) obj;
                JUtil.log("点击了marker," + bike.getId());
                marker.setToTop();
                // The popup is anchored to the toolbar. Its button is enabled only when
                // bike.isPacket() is false, and clicking it opens ReservationActivity for that
                // bike, with the result handled as REQUEST_CODE_RESERVATION.
                bikeInfoPopupWindow = new BikeInfoPopupWindow(this, $(R.id.toolbar))
                        .setBikeNumber(bike.getId())
                        .setDistance(bike.getDistance())
                        .setEnable(!bike.isPacket())
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 单车预约
                                bikeInfoPopupWindow.dismissWindow();
                                Intent intent = new Intent(MainActivity.this, ReservationActivity.class);
                                intent.putExtra("data", bike.getId());
                                startActivityForResult(intent, REQUEST_CODE_RESERVATION);
                            }
                        })
                        .show();
            }
        }
        // The method returns false for every marker, including the ones that opened a popup.
        return false;
    }

    /**
     * 关锁广播
     */
    private class CloseLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast arriving while the activity is finishing is dropped, so no progress
            // dialog or close request starts on a closing screen.
            if (!isFinishing()) {
                showProgress("停止骑行");
                getPresenter().closeLock();
                JUtil.log("收到关锁广播");
            }
        }
    }

    /**
     * 开锁成功广播
     * 操作：显示骑行信息界面
     */
    private class OpenLockSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            JUtil.log("收到开锁成功广播");
            String lockId = intent.getStringExtra("lockId");
            String tripId = intent.getStringExtra("tripId");
            // The ride timer starts at 0, and the presenter receives the trip and lock ids for
            // position tracking.
            showBiking(lockId, 0);
            getPresenter().startPosition(tripId, lockId);
        }
    }
}
