/*
 * Submits a cannot-unlock report. onCreate builds one Feedback carrying the current user's id, and
 * onClickSubmit fills in the lock id and remark, sets its type to "1", and sends it through
 * FeedbackModel while a progress indicator shows. Success closes the screen; network errors and
 * server failures only show a message.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.FeedbackModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.Feedback;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.CannotUnlockActivity;

public class CannotUnlockActivityPresenter extends BasePresenter<CannotUnlockActivity>{
    /**
     * One instance is reused for every submit, so a second submit overwrites the lock id and
     * remark of the first.
     */
    private Feedback mFeedback;

    @Override
    protected void onCreate(@NonNull CannotUnlockActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
        mFeedback = new Feedback();
        mFeedback.userId = UserModel.getCurrentUser().userId;
    }

    public void onClickSubmit(String lockId, String remark) {
        mFeedback.lockId = lockId;
        mFeedback.remark = remark;
        mFeedback.type = "1";

        getView().showProgress();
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
                getView().finish();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast(message);
            }
        });

    }
}
