/*
 * Collects a bike fault report with a photo and sends it as feedback. A camera file is created
 * first and chosen as the report photo with setupPhoto, then uploaded. The returned image
 * reference is stored on the shared Feedback object before the feedback is posted. The progress
 * indicator shown on submit is dismissed only by the upload or feedback callbacks.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welsatro.ccbike.model.BikeModel;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.FeedbackModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Feedback;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.view.activity.ReportActivity;

import java.io.File;

public class ReportActivityPresenter extends BasePresenter<ReportActivity> {

    private Feedback mFeedback;
    private File mTmpImage; //Camera image
    private File mPhoto;

    @Override
    protected void onCreate(@NonNull ReportActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
        mFeedback = new Feedback();
        // The feedback is tied to the user who is logged in when the screen is created.
        mFeedback.userId = UserModel.getCurrentUser().userId;
    }

    public File createTmpFile() throws  Exception {
        // The camera path comes from FileUtil. An empty result becomes an exception for the
        // caller, and mTmpImage is replaced only when a path is returned.
        String path = FileUtil.getCameraFile(getView());
        if(TextUtils.isEmpty(path)) {
            throw new Exception("Create file is failure!");
        } else {
            mTmpImage = new File(path);
            return mTmpImage;
        }

    }

    /**
     * 设置照片
     */
    public void setupPhoto() {
        // Copies the last temp file into mPhoto. Calling it before createTmpFile leaves mPhoto
        // null.
        mPhoto = mTmpImage;
    }

    public File getPhoto() {
        return mPhoto;
    }

    /**
     * 点击提交
     */
    public void onClickSubmit(String number, String remark) {
        mFeedback.lockId = number;
        mFeedback.remark = remark;
        mFeedback.type = "3"; //上报写成3
        // A pending photo takes precedence and is uploaded first. When none is pending but an
        // image reference exists, the feedback is resent without uploading again. That happens,
        // for example, after an upload succeeded and the feedback post failed.
        if (mPhoto != null) {
            getView().showProgress();
            uploadPhoto();
        } else if(!TextUtils.isEmpty(mFeedback.image)) {
            getView().showProgress();
            feedback();
        } else {
            getView().showToast("请拍照上传");
        }
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        BikeModel.uploadPhoto(mPhoto, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络错误，上传图片失败");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<String> response) {
                // Clearing mPhoto here, before the post, is what lets a retried submit skip the
                // upload.
                mPhoto = null;
                mFeedback.image = response.getFirstData();
                feedback();
            }

            @Override
            public void onFailure(int code, String error) {
                getView().dismissProgress();
                getView().showToast(error);
            }
        });
    }

    /**
     * 反馈
     */
    private void feedback() {
        FeedbackModel.feedbackCannotLock(mFeedback, new CallbackHandler<Object>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("提交失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<Object> response) {
                getView().dismissProgress();
                getView().showToast("提交成功!");
                getView().finish();
            }

            @Override
            public void onFailure(int code, String error) {
                getView().dismissProgress();
                getView().showToast(error);
            }
        });
    }


}
