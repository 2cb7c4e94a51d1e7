/*
 * Changes the user's phone number in two steps. sendCode asks SMSManager to send a verification
 * code, then resetPhone submits the new number, that code and a token to UserModel. Each call
 * shows a progress indicator and dismisses it on every outcome.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.library.sms.SMSCallBackHandler;
import com.welsatro.ccbike.library.sms.SMSManager;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.PhoneResetActivity;

public class PhoneResetActivityPresenter extends BasePresenter<PhoneResetActivity> {

    /**
     * 发送验证码
     * @param phone
     */
    public void sendCode(final String phone){
        getView().showProgress("正在发送验证码");
        SMSManager.createInstance().sendCode(phone, new SMSCallBackHandler() {

            @Override
            public void success() {
                // The success notice is raised before the progress indicator is dismissed. On
                // failure, the error string from the SMS library is shown as a toast.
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

    public void resetPhone(String phone,String code,String token) {
        getView().showProgress();
        UserModel.resetPhone(phone,code,token,new CallbackHandler<String>() {

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络异常，请检查网络");
            }

            @Override
            public void onSuccess(ResponseData<String> data) {
                getView().dismissProgress();
                getView().resetPhoneSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                // Server failures show the server's message, while network errors get a fixed
                // prompt to check the network.
                getView().showToast(message);
            }
        });
    }

}
