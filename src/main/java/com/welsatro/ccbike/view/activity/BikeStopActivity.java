/*
 * Return-bike screen: the user picks a parking type and may take a photo, and submit goes to the
 * presenter. The photo is taken by the camera app into a temp file that the presenter creates, and
 * it is shown only after RESULT_OK. The lock check talks to LockService2 only through broadcasts.
 * A receiver is registered for the lock-ready reply, a connect request is sent with the BLE
 * address, and the receiver unregisters itself on the first reply. checkLockState and
 * onStopBikeSuccess are public entry points that are not called within this class.
 */
package com.welsatro.ccbike.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.fresco.FrescoDraweeViewManager;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.activityPresenter.BikeStopActivityPresenter;
import com.welsatro.ccbike.view.LockService2;

import java.io.File;

/**
 * 还车：选择停车类型，可拍停车照片；没有照片时先用蓝牙检查车锁状态
 */
@RequiresPresenter(BikeStopActivityPresenter.class)
public class BikeStopActivity extends BaseRightAnimationActivity<BikeStopActivityPresenter> implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private RadioGroup mRgType;
    private SimpleDraweeView mImgPhoto;
    private final LockReadyReceiver mLockReadyReceiver = new LockReadyReceiver();
    /**
     * This tracks registration so that unregisterReceiver is never called on a receiver that is
     * not registered, which would throw IllegalArgumentException.
     */
    private boolean mReceiverRegistered;

    @Override
    protected void initViews() {
        mRgType = $(R.id.rg_type);
        mImgPhoto = $(R.id.img_photo);
        $(R.id.btn_photo).setOnClickListener(this);
        $(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_stop;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo:
                startCamera();
                break;
            case R.id.btn_submit:
                getPresenter().onClickSubmit();
                break;
        }
    }

    // 停车类型，作为stopBike的"type"字段提交
    public String getType() {
        // No selection (-1) and any other button map to "1". For example, rb_type_3 gives "3".
        switch (mRgType.getCheckedRadioButtonId()) {
            case R.id.rb_type_2:
                return "2";
            case R.id.rb_type_3:
                return "3";
            default:
                return "1";
        }
    }

    /**
     * 没有照片时：连接车锁读取状态(LockService2的lockReady广播)，锁已关，或骑行未超过5分钟，直接还车；
     * 否则要求先关锁或拍照
     */
    public void checkLockState() {
        String bleAddress = getPresenter().getBleAddress();
        // A null address means the presenter has no bike data yet, so the check is refused rather
        // than sending a connect request without an address.
        if (bleAddress == null) {
            showToast("正在获取单车数据，请稍候");
            return;
        }
        // The receiver is registered once and kept until the first reply or onDestroy, so
        // submitting twice does not register it twice.
        if (!mReceiverRegistered) {
            registerReceiver(mLockReadyReceiver, new IntentFilter(LockService2.ACTION_LOCK_READY));
            mReceiverRegistered = true;
        }
        showProgress("正在检查车锁状态...");
        // The reply comes back as an ACTION_LOCK_READY broadcast that LockReadyReceiver handles.
        sendBroadcast(new Intent(LockService2.ACTION_CONNECT).putExtra("bleAddress", bleAddress));
    }

    private class LockReadyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is unregistered first, so one check produces one response even if more
            // lock-ready broadcasts follow.
            unregisterLockReceiver();
            dismissProgress();
            LockService2.BleInfo info = (LockService2.BleInfo) intent.getSerializableExtra("bleInfo");
            // lockStatus == 1 表示锁已打开
            if (info.lockStatus != 1 || !getPresenter().isOvertime()) {
                // Any lockStatus other than 1 returns the bike at once. Status 1 returns it only
                // while isOvertime is false. Otherwise the user is asked to lock or take a photo.
                showProgress();
                getPresenter().stopLock();
            } else {
                showToast("车锁未关，请先关锁或拍照后还车");
            }
        }
    }

    private void unregisterLockReceiver() {
        if (mReceiverRegistered) {
            unregisterReceiver(mLockReadyReceiver);
            mReceiverRegistered = false;
        }
    }

    // 还车成功，把行程返回给主界面
    public void onStopBikeSuccess(Trip trip) {
        setResult(RESULT_OK, new Intent().putExtra("data", trip));
        finish();
    }

    private void startCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgFile = getPresenter().createTmpFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri imageUri = FileProvider.getUriForFile(this, "com.welsatro.ccbike", imgFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("SD卡出错，无法打开摄像机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the shown photo unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            getPresenter().setupPhoto();
            FrescoDraweeViewManager.display(mImgPhoto, getPresenter().getPhoto());
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here in case no lock-ready reply ever came.
        unregisterLockReceiver();
        super.onDestroy();
    }
}
