/*
 * Drives the phone-and-code login screen. sendCode asks the SMS library to send a code. login
 * first verifies the phone and code with the server, then fetches the current user's profile and
 * opens the main screen. The userId field links the two steps: once verification has succeeded,
 * later login calls skip it and only retry the profile fetch.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.text.TextUtils;

import com.welsatro.ccbike.library.sms.SMSCallBackHandler;
import com.welsatro.ccbike.library.sms.SMSManager;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.LoginActivity;

import java.util.HashMap;

public class LoginActivityPresenter extends BasePresenter<LoginActivity> {

    /**
     * Empty until a verification succeeds, then filled from stored preferences; login checks it to
     * decide which step to run.
     */
    private String userId;

    public void login(String phone, String code) {
        // A failed profile fetch leaves userId set, so pressing login again retries only
        // getUserInfo and ignores the phone and code passed in.
        if(TextUtils.isEmpty(userId)){
            verifyPhone(phone, code);
        }else {
            getUserInfo();
        }

    }

    private void verifyPhone(String phone, String code) {
        getView().showProgress("正在登录...");
        UserModel.login(phone, code, new CallbackHandler<HashMap<String, String>>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("验证失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<HashMap<String, String>> data) {
                getView().dismissProgress();
                // The id is read from preferences, not from the response map; if it is still
                // empty, the next login call verifies again.
                userId = PreferencesModel.getUserId();
                getUserInfo();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast("验证失败，" + message);
            }
        });
    }

    public void sendCode(String phone) {
        getView().showProgress("正在发送验证码");
        SMSManager.createInstance().sendCode(phone, new SMSCallBackHandler() {

            @Override
            public void success() {
                // The view learns that the code was sent before the progress is dismissed; on
                // failure the SMS library's error text is shown as it is.
                getView().showSendCodeSuccess();
                getView().dismissProgress();
            }

            @Override
            public void failure(String error) {
                getView().dismissProgress();
                getView().showToast(error);
            }
        });
    }

    private void getUserInfo() {
        getView().showProgress("验证成功...");
        UserModel.getCurrentUserInfo(new CallbackHandler<User>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<User> data) {
                getView().dismissProgress();
                // Only a successful profile fetch leads to the main screen; the returned user
                // object itself is not used here.
                getView().showMain();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast("获取个人信息失败," + message);
            }
        });
    }
}
