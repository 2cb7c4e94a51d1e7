/*
 * Builds a bike fault report and submits it, uploading a photo first when one is pending. onCreate
 * creates a Feedback tied to the current user. createTmpFile supplies a camera file, and
 * setupPhoto marks it as the photo to send. onClickSubmit fills in the bike number and text,
 * uploads a pending photo and stores the returned image reference, then posts the report. If an
 * image was already uploaded earlier, it posts directly.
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
import com.welsatro.ccbike.view.activity.VehicleFaultActivity;

import java.io.File;

public class VehicleFaultActivityPresenter extends BasePresenter<VehicleFaultActivity> {

    /**
     * The same Feedback is reused across submits, so an image reference from an earlier upload
     * stays in it.
     */
    private Feedback mFeedback;

    /**
     * Holds the file handed out for a capture; it becomes the photo to send only when setupPhoto
     * is called.
     */
    private File mTmpImage;

    private File mPhoto;

    @Override
    protected void onCreate(@NonNull VehicleFaultActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        mFeedback = new Feedback();
        // A current user must exist when the presenter is created, because its userId is read
        // here.
        mFeedback.userId = UserModel.getCurrentUser().userId;
    }

    /**
     * 创建图片临时文件
     */
    public File createTmpFile() throws Exception {
        String filePath = FileUtil.getCameraFile(getView());
        // An empty path makes this throw, so callers must handle the exception instead of
        // receiving null.
        if (!TextUtils.isEmpty(filePath)) {
            mTmpImage = new File(filePath);
            return mTmpImage;
        } else {
            throw new Exception("Create file is failure!");
        }
    }


    public void setupPhoto() {
        mPhoto = mTmpImage;
    }

    public File getPhoto() {
        return mPhoto;
    }

    /**
     * 提交
     *
     * @param bikeNumber
     * @param content
     */
    public void onClickSubmit(String bikeNumber, String content) {
        mFeedback.lockId = bikeNumber;
        mFeedback.remark = content;
        mFeedback.type = "2";

        // Example: the first submit uploads the photo, clears mPhoto and stores the image, but the
        // post fails; a second submit then takes the next branch and posts without uploading
        // again.
        if (mPhoto != null) {
            getView().showProgress();
            uploadPhoto();
        } else if (!TextUtils.isEmpty(mFeedback.image)) {
            getView().showProgress();
            feedback();
        } else {
            // With neither a pending photo nor an uploaded image, nothing is sent.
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
                // Clearing mPhoto after a successful upload keeps a retry from uploading the same
                // photo twice.
                mPhoto = null;
                mFeedback.image = data.getFirstData();
                feedback();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Every failure path dismisses the progress dialog opened in onClickSubmit.
                getView().dismissProgress();
                getView().showToast(msg);
            }
        });
    }

    private void feedback() {
        FeedbackModel.feedbackCannotLock(mFeedback, new CallbackHandler<Object>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("提交失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<Object> data) {
                getView().dismissProgress();
                getView().showToast("提交成功!");
                // Only a successful post closes the screen; failures leave the entered data in
                // place for another submit.
                getView().finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                getView().dismissProgress();
                getView().showToast(msg);
            }
        });
    }
}
