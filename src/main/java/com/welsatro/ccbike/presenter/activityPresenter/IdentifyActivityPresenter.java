/*
 * Handles a work-identity submission. It shows the current user, loads the work types, and holds a
 * photo chosen from the camera or the gallery. On submit it uploads the photo if needed, then
 * sends the selected work type together with the image path. mPhoto, mTmpImage and mImagePath are
 * shared between the photo setters, onClickSubmit and the upload callback.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.WorkTypeModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.bean.WorkType;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.view.activity.IdentifyActivity;

import java.io.File;

public class IdentifyActivityPresenter extends BasePresenter<IdentifyActivity> {

    /**
     * mPhoto is a picked file not yet uploaded, and mImagePath is the server path returned by the
     * upload. A retry after a failed submit reuses mImagePath without uploading again.
     */
    private File mPhoto;
    private File mTmpImage;
    private String mImagePath;
    private User mUser;

    @Override
    protected void onCreate(@NonNull IdentifyActivity view, Bundle savedState) {
        super.onCreate(view, savedState);

        mUser = UserModel.getCurrentUser();
    }

    @Override
    protected void onCreateView(@NonNull IdentifyActivity view) {
        super.onCreateView(view);
        loadWorkType();
        view.display(mUser);
    }

    /**
     * Throws when FileUtil returns no camera path, which leaves mTmpImage unchanged.
     */
    public File createTmpFile() throws Exception {
        String path = FileUtil.getCameraFile(getView());
        if (TextUtils.isEmpty(path)) throw new Exception("Create file is failure!");
        this.mTmpImage = new File(path);
        return mTmpImage;
    }

    public void setupPhoto(Intent data) {
        String path = FileUtil.getPhotoPathByGallery(getView(), data.getData());
        this.mPhoto = new File(path);
    }

    /**
     * Camera variant: takes the file from createTmpFile, so that call must come first or mPhoto
     * becomes null.
     */
    public void setupPhoto() {
        this.mPhoto = mTmpImage;
    }

    public File getPhoto() {
        return mPhoto;
    }

    /**
     * Picks the image source in this order: a new photo (upload, then submit), an already uploaded
     * path, the user's existing workPermit, or else a prompt for a photo. Example: if the upload
     * succeeds but the submit fails, mPhoto is now null and mImagePath is set, so the next click
     * submits directly.
     */
    public void onClickSubmit() {
        if (mPhoto != null) {
            getView().showProgress();
            uploadPhoto();
        } else if (!TextUtils.isEmpty(mImagePath)) {
            getView().showProgress();
            submit();
        } else if (!TextUtils.isEmpty(mUser.workPermit)) {
            mImagePath = mUser.workPermit;
            getView().showProgress();
            submit();
        } else {
            getView().showToast("请拍照上传");
        }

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
                mImagePath = data.getFirstData();
                // Clearing mPhoto sends later clicks to the mImagePath branch.
                mPhoto = null;
                submit();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }

    private void submit() {
        // The work type is read from the view's current selection at submit time.
        String workType = getView().getSelectedWorkType().id;
        UserModel.identifyWork(mUser.userId, workType, mImagePath, new CallbackHandler<Object>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("网络错误，提交失败");
            }

            @Override
            public void onSuccess(ResponseData<Object> data) {
                // On success the user is marked as in progress and saved to preferences before the
                // screen closes.
                mUser.asIdentifyDoing();
                PreferencesModel.saveUserInfo(mUser);
                getView().dismissProgress();
                getView().showToast("身份认证提交成功，请稍后");
                getView().finish();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }

    private void loadWorkType() {
        getView().showProgress();
        // The view first shows the user alone in onCreateView, then again here together with the
        // fetched work types.
        WorkTypeModel.fetchWorkType(mUser.userId, new CallbackHandler<WorkType>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<WorkType> data) {
                getView().dismissProgress();
                getView().display(mUser, data.getData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });
    }
}
