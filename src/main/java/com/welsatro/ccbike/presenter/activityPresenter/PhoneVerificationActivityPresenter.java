/*
 * Drives the phone verification screen. When the view is created it fills the view with the
 * current user. It asks the SMS library to send a code, then submits the phone and code to the
 * user model. Each request shows a progress indicator first and dismisses it in every callback. It
 * then reports the outcome through the view, either as a toast or as a success method on the
 * activity.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.library.sms.SMSCallBackHandler;
import com.welsatro.ccbike.library.sms.SMSManager;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.PhoneVerificationActivity;

public class PhoneVerificationActivityPresenter extends BasePresenter<PhoneVerificationActivity> {

    @Override
    protected void onCreateView(@NonNull PhoneVerificationActivity view) {
        super.onCreateView(view);
        view.setData(UserModel.getCurrentUser());
    }

     /**
      * A new SMS manager instance is created for each call. Success tells the view before the
      * indicator is dismissed, while failure shows the library's message as a toast.
      */
     public void sendCode(String phoneNumber) {
         getView().showProgress("正在发送验证码");
         SMSManager.createInstance().sendCode(phoneNumber, new SMSCallBackHandler() {
             @Override
             public void success() {
                 getView().showSendCodeSuccess();
                 getView().dismissProgress();
             }
             @Override
             public void failure(String msg) {
                 getView().dismissProgress();
                 getView().showToast(msg);
             }
         });
     }

    public void verificatePhone(String phone, String code){
        getView().showProgress();
        UserModel.verificatePhone(phone, code, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("网络异常，请检查网络");
            }

            @Override
            public void onSuccess(ResponseData<String> response) {
                getView().dismissProgress();
                // The first item of the response data is handed to the activity.
                getView().verificatePhoneSuccess(response.getFirstData());
            }

            @Override
            public void onFailure(int code, String error) {
                getView().dismissProgress();
                getView().showToast(error);
            }
        });
    }
}
