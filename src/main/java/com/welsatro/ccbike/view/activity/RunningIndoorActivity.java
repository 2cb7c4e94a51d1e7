/*
 * Drives an indoor run screen. The presenter pushes IndoorSportRecord updates into display, which
 * caches the latest record and shows steps and a three-decimal distance. getTvTime hands out the
 * time label. Pause and continue swap the pause and stop button layouts with slide animations and
 * tell the presenter to pause or resume. Stopping can come from the stop button, the toolbar home
 * item or the back key. Every one of these goes through onClickStop, which chooses between a
 * discard dialog and a save dialog from the cached record.
 */
package com.welsatro.ccbike.view.activity;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.bean.IndoorSportRecord;
import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.presenter.activityPresenter.RunningIndoorActivityPresenter;
import com.welsatro.ccbike.utils.NumberUtil;

/**
 * 跑步界面
 */
@RequiresPresenter(RunningIndoorActivityPresenter.class)
public class RunningIndoorActivity extends BaseRightAnimationActivity<RunningIndoorActivityPresenter> implements View.OnClickListener {
    private TextView tvTime;
    private TextView tvDistance;
    /**
     * Holds the last warning dialog shown. onBackPressed checks it to tell whether a stop dialog
     * is still on screen.
     */
    private SweetAlertDialogManager dialogManager;
    private TextView tvSteps;
    /**
     * Stays null until the first display call; onClickStop treats null as nothing worth saving.
     */
    private SportRecord sportRecord;

    @Override
    protected void initViews() {
        $(R.id.btn_pause_run).setOnClickListener(this);
        $(R.id.btn_continue_run).setOnClickListener(this);
        $(R.id.btn_stop_run).setOnClickListener(this);
        tvTime = $(R.id.tv_time);
        tvDistance = $(R.id.tv_distance);
        tvSteps = $(R.id.tv_steps);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_running_indoor;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is routed through onBackPressed, so it gets the same stop
        // confirmation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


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
                // Unlike the discard path, this callback does not call finish, so the screen stays
                // open after the presenter call.
                getPresenter().stopRunAndSave();
            }
        });
    }

    /**
     * 显示运动状态表
     */
    public void display(IndoorSportRecord sportRecord) {
        // Cached so that a later stop check uses the most recent distance rather than an older
        // one.
        this.sportRecord = sportRecord;
        tvSteps.setText(String.valueOf(sportRecord.getSteps()));
        tvDistance.setText(NumberUtil.formatDecimal3(sportRecord.getDistance()));
    }

}
