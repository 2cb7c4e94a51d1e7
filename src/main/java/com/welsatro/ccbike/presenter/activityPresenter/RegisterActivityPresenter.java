/*
 * Checks a registration code against the RandomCode singleton and sends a username and password to
 * the user model for registration.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.text.TextUtils;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.RandomCode;
import com.welsatro.ccbike.view.activity.RegisterActivity;

public class RegisterActivityPresenter extends BasePresenter<RegisterActivity> {


    /**
     * 校验验证码
     */
    public boolean checkCode(String code) {
        // TextUtils.equals compares by content and treats two nulls as equal, so a null input
        // matches only when getCode also returns null.
        return TextUtils.equals(code,RandomCode.getInstance().getCode());
    }

    public void register(String username, String password) {
        // The activity is passed as the first argument. Of the callbacks, only onError does
        // anything, printing the stack trace.
        UserModel.register(getView(), username, password, new CallbackHandler<User>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseData<User> response) {

            }

            @Override
            public void onFailure(int code, String error) {

            }

            @Override
            public void onCompleted() {

            }
        });
    }
}
