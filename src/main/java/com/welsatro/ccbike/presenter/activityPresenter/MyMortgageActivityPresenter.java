/*
 * Fills the current user's deposit screen and drives two server calls from it: reloading the user
 * record and applying for a refund. onResume shows the locally held user right away, and
 * getUserInfo replaces it with the server copy. Both calls show a progress indicator first and
 * dismiss it on every outcome.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.RechargeModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.MyMortgageActivity;

public class MyMortgageActivityPresenter extends BasePresenter<MyMortgageActivity> {

    @Override
    protected void onResume() {
        super.onResume();
        getView().setData(UserModel.getCurrentUser());
    }

    public void getUserInfo(){
        getView().showProgress();
        UserModel.getCurrentUserInfo(new CallbackHandler<User>() {

            @Override
            public void onSuccess(ResponseData<User> data) {
                getView().dismissProgress();
                // Only the first record of the response is shown. Errors and failures just dismiss
                // progress and leave the locally held user on screen.
                getView().setData(data.getFirstData());
            }

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
            }
        });
    }

    public void applyRefund() {
        getView().showProgress();
        RechargeModel.applyRefund(new CallbackHandler<String>() {
            @Override
            public void onSuccess(ResponseData<String> data) {
                getView().dismissProgress();
                getView().showApplySuccess();
            }

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                // Network errors get a fixed message, while server failures in the next callback
                // pass the server's own message to the view.
                getView().showApplyError("网络错误");
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showApplyError(message);
            }
        });
    }

}
