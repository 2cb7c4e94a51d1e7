/*
 * Drives the refund screen. On view creation it loads the mortgage account for the stored user id
 * and gives the view the first result, and applyRefund submits the payee details. Both requests
 * show progress first and dismiss it on every outcome. An exception shows a fixed network-error
 * text, and a business failure shows the server's message.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.RechargeModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.MortgageAcount;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.ApplyRefundActivity;

public class ApplyRefundActivityPresenter extends BasePresenter<ApplyRefundActivity> {
    @Override
    protected void onCreateView(@NonNull final ApplyRefundActivity view) {
        super.onCreateView(view);

        view.showProgress();
        RechargeModel.getMortgageAccount(PreferencesModel.getUserId(), new CallbackHandler<MortgageAcount>() {

            @Override
            public void onError(Throwable e) {
                view.dismissProgress();
                view.showError("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<MortgageAcount> responseData) {
                view.dismissProgress();
                // Only the first element of the response data is passed to the view.
                view.setData(responseData.getFirstData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                view.showError(message);
            }
        });
    }

    /**
     * 申请退款
     */
    public void applyRefund(@NonNull String payId, @NonNull String payName, String payType) {
        getView().showProgress();
        // A successful reply carries no data to show, so the view only switches to its success
        // state.
        RechargeModel.applyRefund(payId, payName, payType, new CallbackHandler<String>() {
            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showApplyError("网络错误");
            }

            @Override
            public void onSuccess(ResponseData<String> responseData) {
                getView().dismissProgress();
                getView().showApplySuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showApplyError(message);
            }
        });
    }
}
