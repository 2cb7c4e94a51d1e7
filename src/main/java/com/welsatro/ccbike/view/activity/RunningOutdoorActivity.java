/*
 * Drives an outdoor run screen with a map. The presenter pushes OutdoorSportRecord updates into
 * display, which caches the record and shows the last speed with two decimals and the distance
 * with three. It also centres the map on the last point and redraws the whole trace. position
 * recentres the map from a single location, and showGPSPostionSuccess updates the GPS label.
 * Pause, continue and stop work through the same button swap and dialog choice as the indoor
 * screen, while a menu item and a close button slide the map panel in and out. The MapView's
 * lifecycle is forwarded from the activity's own.
 */
package com.welsatro.ccbike.view.activity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.OutdoorSportRecord;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.activityPresenter.RunningOutdoorActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.NumberUtil;

/**
 * 跑步界面
 */
@RequiresPresenter(RunningOutdoorActivityPresenter.class)
public class RunningOutdoorActivity extends BaseRightAnimationActivity<RunningOutdoorActivityPresenter> implements View.OnClickListener {
    private TextView tvTime;
    private TextView tvDistance;
    private MapView mapView;
    /**
     * Built once in initViews on the same map that was just zoomed. display and position use it to
     * centre the map and draw the trace.
     */
    private MapController mapController;
    private TextView tvSpeed;
    private TextView tvGpsState;
    /**
     * Panel holding the map. showMap and hideMap only animate it and change its visibility.
     */
    private View layoutMap;
    /**
     * Holds the last warning dialog shown. onBackPressed checks it to tell whether a stop dialog
     * is still on screen.
     */
    private SweetAlertDialogManager dialogManager;
    /**
     * Stays null until the first display call; onClickStop treats null as nothing worth saving.
     */
    private SportRecord sportRecord;

    @Override
    protected void initViews() {
        $(R.id.btn_pause_run).setOnClickListener(this);
        $(R.id.btn_continue_run).setOnClickListener(this);
        $(R.id.btn_stop_run).setOnClickListener(this);
        $(R.id.btn_close_map).setOnClickListener(this);
        layoutMap = $(R.id.layout_map);
        tvTime = $(R.id.tv_time);
        tvDistance = $(R.id.tv_distance);
        tvSpeed = $(R.id.tv_speed);
        tvGpsState = $(R.id.tv_gps_state);
        mapView = $(R.id.bmapView);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(19));
        mapView.showZoomControls(false);
        mapController = new MapController(mapView.getMap());

    }

    // 重写mapView的生命周期方法
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the map view after the activity's own step, as the
        // map SDK expects of a hosted MapView.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_running_outdoor;
    }

    // 加载菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_running, menu);
        // Inflates the menu that holds the map item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }


    // 地图按钮事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After showing the map, the map item falls through to the superclass result. The home
        // item returns true at once after routing to onBackPressed.
        if (item.getItemId() == R.id.action_map) {
            showMap();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 处理返回事件
    @Override
    public void onBackPressed() {
        // Back runs the default handling only while a stop dialog is showing. Otherwise it opens
        // the stop check instead of leaving the screen.
        if (dialogManager != null && dialogManager.isShowing()) {
            super.onBackPressed();
        } else {
            onClickStop();
        }
    }

    public TextView getTvTime() {
        return tvTime;
    }

    // 按钮事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause_run:
                showPauseView();
                getPresenter().runPause();
                break;
            case R.id.btn_continue_run:
                showRunningView();
                getPresenter().runContinue();
                break;
            case R.id.btn_stop_run:
                onClickStop();
                break;
            case R.id.btn_close_map:
                // The close button only hides the map panel and does not touch the run state.
                hideMap();
                break;
            default:
                break;
        }
    }

    /**
     * 显示暂停状态视图
     */
    private void showPauseView() {
        View layoutPause = $(R.id.layout_pause);
        View layoutStop = $(R.id.layout_stop);
        layoutPause.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
        layoutStop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        layoutPause.setVisibility(View.GONE);
        layoutStop.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正在跑步视图
     */
    private void showRunningView() {
        View layoutPause = $(R.id.layout_pause);
        View layoutStop = $(R.id.layout_stop);
        layoutPause.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        layoutStop.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        layoutPause.setVisibility(View.VISIBLE);
        layoutStop.setVisibility(View.GONE);
    }

    // 因为点击停止的逻辑有两处使用，所以抽取出来
    private void onClickStop() {
        // 如果返回数据有问题，或者时间跑的太短，就不显示记录，否则显示保存界面
        if (sportRecord == null || sportRecord.getDistance() < 0.01) {
            showCannotSave();
            return;
        }
        showSureStopRun();
    }

    // 显示无法保存纪录对话框
    private void showCannotSave() {
        dialogManager = SweetAlertDialogManager
                .createAndShowWarning(this, "无法保存记录！", "跑步时间太短，无法保留跑步记录，是否退出?",
                        new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                dialogManager.dismiss();
                                // Discard path: the presenter stops the run without saving, then
                                // this screen closes.
                                getPresenter().stopRun();
                                finish();
                            }
                        });
    }

    // 显示确定停止跑步对话框
    private void showSureStopRun() {
        dialogManager = SweetAlertDialogManager.createAndShowWarning(this, "确定停止跑步？", "确定跑不动了吗？是否再坚持一下！", new OnSweetAlertDialogClickListener() {
            @Override
            public void onClick(SweetAlertDialogManager dialogManager) {
                dialogManager.dismiss();
                // This callback does not call finish, so the screen stays open after the presenter
                // call.
                getPresenter().stopRunAndSave();
            }
        });
    }

    // 隐藏地图
    private void hideMap() {
        layoutMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
        layoutMap.setVisibility(View.GONE);
    }

    // 显示地图
    private void showMap() {
        layoutMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
        layoutMap.setVisibility(View.VISIBLE);
    }

    public void showGPSPostioning() {
    }

    /**
     * GPS定位完成
     */
    public void showGPSPostionSuccess() {
        // Replaces the GPS state label with the success string; nothing here sets it back.
        tvGpsState.setText(getString(R.string.gps_postion_success));
    }

    /**
     * 显示运动状态表
     */
    public void display(OutdoorSportRecord sportRecord) {
        // Cached so the stop check sees the latest distance before anything else on screen
        // changes.
        this.sportRecord = sportRecord;
        tvSpeed.setText(NumberUtil.formatDecimal2(sportRecord.getLastSpeed()));
        tvDistance.setText(NumberUtil.formatDecimal3(sportRecord.getDistance()));
        mapController.position(sportRecord.getLastLatLng());
        // The full point list is drawn on every update rather than only the newest point. With
        // points A, B and C, the trace A-B-C is drawn again each time.
        mapController.drawTrace(sportRecord.getLatLngList());
        JUtil.log("display");
    }

    /**
     * 定位
     */
    public void position(MyLocation location) {
        // Only recentres the map on one location and draws no trace, which also works before any
        // record has arrived.
        mapController.position(location.getLatLng());
        JUtil.log("position");
    }
}
