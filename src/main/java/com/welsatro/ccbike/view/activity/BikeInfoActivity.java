/*
 * Shows a lock id and runs the unlock flow. The button asks the presenter to check the network,
 * and openLock shows a progress bar for OPEN_DURATION whose onStart resets overTime and calls the
 * presenter's openLock. Outcomes return through openLockSuccess, which broadcasts
 * MainActivity.ACTION_OPEN_LOCK_SUCCESS with the trip and lock ids and closes the screen,
 * openLockFailure, or hadOpen. If the bar runs out first, onFinish reports a timeout and sets
 * overTime, readable through isOverTime. Back is ignored while the bar is showing.
 */
package com.welsatro.ccbike.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.presenter.activityPresenter.BikeInfoActivityPresenter;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.widget.HorizontalProgressBar;
import com.welsatro.ccbike.widget.HorizontalProgressBarWindow;

/**
 * 单车信息
 */
@RequiresPresenter(BikeInfoActivityPresenter.class)
public class BikeInfoActivity extends BaseRightAnimationActivity<BikeInfoActivityPresenter> implements View.OnClickListener {


    private View mBtnOpenLock;
    /**
     * Passed to HorizontalProgressBarWindow.setDuration as the unlock time limit; when it elapses,
     * onFinish reports a timeout.
     */
    private static final int OPEN_DURATION = 30000;
    private HorizontalProgressBarWindow progressBarWindow;
    private TextView mTvLockId;
    private View mProgressWheel;

    @Override
    protected void initViews() {
        mProgressWheel = $(R.id.progressWheel);
        mBtnOpenLock = $(R.id.btn_open_lock);
        mBtnOpenLock.setOnClickListener(this);
        mTvLockId = $(R.id.tv_lock_id);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_info;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_open_lock:// 开锁
                getPresenter().checkNetwork();
                break;

        }
    }

    // 开锁
    public void openLock() {
        progressBarWindow = new HorizontalProgressBarWindow(BikeInfoActivity.this, $(R.id.content));
        progressBarWindow
                .setDuration(OPEN_DURATION)
                .setListener(new HorizontalProgressBar.ProgressBarListener() {
                    @Override
                    public void onStart() {

                        // Reset on each attempt so a timeout from an earlier try does not mark the
                        // new one as timed out.
                        overTime = false;
                        mProgressWheel.setVisibility(View.VISIBLE);
                        getPresenter().openLock();
                    }

                    @Override
                    public void onFinish() {
                        // openLockFailure clears progressBarWindow before the flag is set.
                        openLockFailure("开锁超时");
                        overTime = true;
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    // 开锁过程中不能返回
    @Override
    public void onBackPressed() {
        // Back is swallowed only while the window exists and is showing; once the failure or
        // hadOpen path dismisses and nulls it, back works again.
        if (progressBarWindow != null && progressBarWindow.isShowing()) {
            JUtil.log("正在开锁，不能取消");
        } else {
            super.onBackPressed();
        }
    }

    // 展示数据
    public void display(String lockid) {
        mTvLockId.setText(lockid);
    }

    // 开锁成功
    public void openLockSuccess(String tripId, String lockId) {
        sendBroadcast(new Intent(MainActivity.ACTION_OPEN_LOCK_SUCCESS)
                .putExtra("tripId", tripId).putExtra("lockId", lockId));
        // Expects openLock() to have run, since progressBarWindow is used without a null check.
        progressBarWindow.dismiss();
        finish();
    }

    // 开锁失败
    public void openLockFailure(String errMsg) {
        // Nulling the window re-enables back and makes hadOpen and onDestroy skip it; the spinner
        // is hidden before the error dialog appears.
        progressBarWindow.dismiss();
        progressBarWindow = null;
        mProgressWheel.setVisibility(View.GONE);
        SweetAlertDialogManager.createAndShowError(BikeInfoActivity.this
                , "开锁失败!"
                , errMsg
                , new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        dialogManager.dismiss();
                    }
                });
    }

    // 已经开锁
    public void hadOpen() {
        // The null check makes hadOpen do nothing after a failure or timeout has already cleared
        // the window, so the toast appears at most once per attempt.
        if (progressBarWindow != null) {
            progressBarWindow.dismiss();
            progressBarWindow = null;
            mProgressWheel.setVisibility(View.GONE);
            showToast("单车正在使用中");
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a window still showing when the activity is destroyed, before the superclass
        // unregisters its receiver.
        if (progressBarWindow != null){
            progressBarWindow.dismiss();
        }
        super.onDestroy();
    }

    private boolean overTime = false;

    public boolean isOverTime() {
        return overTime;
    }
}
