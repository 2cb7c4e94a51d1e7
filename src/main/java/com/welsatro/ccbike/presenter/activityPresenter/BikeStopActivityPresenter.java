/*
 * Drives the end-of-ride screen. onCreate reads the trip id, lock id, location and time from the
 * launching Intent and then fetches the lock's MAC address at once. Submitting takes one of three
 * paths: a pending photo is uploaded and the returned path goes to stopLock; an already-uploaded
 * path goes straight to stopLock; with neither, the view is asked to check the lock state. A photo
 * is set up in two steps, createTmpFile then setupPhoto.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.view.activity.BikeStopActivity;

import java.io.File;

public class BikeStopActivityPresenter extends BasePresenter<BikeStopActivity> {
    private File mPhoto;
    private File mTmpImage;
    /**
     * "ff" marks that no uploaded image path exists yet, and onClickSubmit treats it the same as
     * an empty string; after an upload this holds the path the server returned.
     */
    private String mImagePath = "ff";
    private String mTripId;
    private String mLockId;
    private String mBleAddress;
    private String mUserId;
    private MyLocation mLastLocation;
    /**
     * Taken from the "time" extra, or 0 when that extra is absent; isOvertime compares it with
     * 300.
     */
    private int mTime = 0;

    @Override
    protected void onCreate(@NonNull BikeStopActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
        Intent intent = view.getIntent();
        mTripId = intent.getStringExtra("tripId");
        mLockId = intent.getStringExtra("lockId");
        mLastLocation = (MyLocation) intent.getSerializableExtra("location");
        mUserId = UserModel.getCurrentUser().userId;
        mTime = intent.getIntExtra("time", 0);

        fetchLockMac();
    }

    public File createTmpFile() throws Exception {
        String path = FileUtil.getCameraFile(getView());
        // TextUtils.isEmpty covers both null and "", so either result from FileUtil raises the
        // exception; the file stays only a candidate until setupPhoto adopts it.
        if (TextUtils.isEmpty(path)) {
            throw new Exception("Create file is failure!");
        }
        mTmpImage = new File(path);
        return mTmpImage;
    }

    public void setupPhoto() {
        // If createTmpFile was never called, mTmpImage is still null and the photo is cleared.
        mPhoto = mTmpImage;
    }

    public File getPhoto() {
        return mPhoto;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    /**
     * The branches are checked in order, so a pending photo wins over an existing image path;
     * progress shown here is dismissed by whichever callback ends the chain.
     */
    public void onClickSubmit() {
        if (mPhoto != null) {
            getView().showProgress();
            uploadPhoto();
        } else if (!TextUtils.isEmpty(mImagePath) && !"ff".equals(mImagePath)) {
            getView().showProgress();
            stopLock();
        } else {
            getView().checkLockState();
        }
    }

    public boolean isOvertime() {
        // Strictly greater, so a time of 300 is not overtime and 301 is.
        return mTime > 300;
    }

    private void uploadPhoto() {
        BikeModel.uploadPhoto(mPhoto, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络错误，上传图片失败");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                // Clearing the photo and keeping the returned path lets a resubmit after a failed
                // stopLock skip the upload and go straight to stopLock.
                mPhoto = null;
                mImagePath = data.getFirstData();

                //获取图片后直接请求停止骑行
                stopLock();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }

    public void stopLock() {
        // The stop type is read from the view on each call rather than stored; every callback
        // dismisses progress, which the caller is expected to have shown.
        String type = getView().getType();
        BikeModel.stopBike(
                mTripId,
                mImagePath,
                type,
                new CallbackHandler<Trip>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        getView().dismissProgress();
                        SweetAlertDialogManager.createAndShowError(getView(), "提交失败", "网络错误，请检查网络", null);
                    }

                    @Override
                    public void onSuccess(ResponseData<Trip> data) {
                        getView().dismissProgress();
                        getView().onStopBikeSuccess(data.getFirstData());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        getView().dismissProgress();
                        SweetAlertDialogManager.createAndShowError(getView(), "提交失败", message, null);
                    }
                }
        );
    }

    /**
     * The retry dialogs call this method again, so each failure can start a fresh request with its
     * own progress indicator; getBleAddress returns null until a success stores the upper-cased
     * address.
     */
    private void fetchLockMac() {
        getView().showProgress();
        BikeModel.getLockMac(mLockId, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                SweetAlertDialogManager.createAndShowError(
                        getView(),
                        "获取单车数据失败",
                        "网络错误，请重新获取!",
                        new OnSweetAlertDialogClickListener() {
                            @Override
                            public void onClick(SweetAlertDialogManager dialogManager) {
                                fetchLockMac();
                            }
                        }
                );
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                getView().dismissProgress();
                mBleAddress = data.getFirstData().toUpperCase();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                SweetAlertDialogManager.createAndShowError(getView(), "获取单车数据失败", message, new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        fetchLockMac();
                    }
                });
            }
        });
    }

}
