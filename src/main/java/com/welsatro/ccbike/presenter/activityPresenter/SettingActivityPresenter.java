/*
 * Logs the user out through UserModel while a progress dialog is shown, and calls logoutSuccess on
 * the view only when the call succeeds.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.SettingActivity;

public class SettingActivityPresenter extends BasePresenter<SettingActivity> {
    public void logout(){
        // Both callbacks dismiss this dialog, and a failure leaves the user on the settings screen
        // with a toast.
        getView().showProgress();
        UserModel.logout(new LocalCallbackHandler<Object>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("退出账号失败");
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                getView().dismissProgress();
                getView().showToast("退出账号成功");
                getView().logoutSuccess();
            }
        });
    }
}
