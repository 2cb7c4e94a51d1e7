/*
 * Pays the user's deposit through either Alipay or WeChat Pay. Both entry points ask RechargeModel
 * for a deposit order, and both mark the cached user as unpaid and save it before any payment
 * starts. The Alipay path builds an order locally from the response and, on success, rereads the
 * user from the server before reporting success. The WeChat path sends the order number to the
 * server for a prepay request, passes the result to the WeChat SDK, and reports results in dialogs
 * over the activity that the SDK callback supplies.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.app.Activity;

import com.welsatro.ccbike.alipay.AliPayHelper;
import com.welsatro.ccbike.alipay.AliPayOrder;
import com.welsatro.ccbike.library.sweetalertdialog.OnSweetAlertDialogClickListener;
import com.welsatro.ccbike.library.sweetalertdialog.SweetAlertDialogManager;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.RechargeModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.PayMortgageActivity;
import com.welsatro.ccbike.wxapi.WXPayResultCallback;
import com.welsatro.ccbike.wxapi.WXSDKHelper;
import com.welsatro.ccbike.wxapi.WepayOrder;

public class PayMortgageActivityPresenter extends BasePresenter<PayMortgageActivity> {

    /**
     * 充值押金，获取支付宝支付信息，向服务器获取订单信息
     */
    public void payMortgage() {
        getView().showProgress();
        RechargeModel.payMortgage(UserModel.getCurrentUser(),new CallbackHandler<RechargeOrder>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("缴纳押金失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<RechargeOrder> data) {
                // The user is marked and saved before the emptiness check, so even an empty
                // response leaves the cached user in the unpaid state.
                getView().dismissProgress();
                User user = UserModel.getCurrentUser();
                user.asUnpayMortgage();//保存用户此时信息
                PreferencesModel.saveUserInfo(user);

                // An empty response has no order to pay, as in the WeChat path.
                if(!data.isDataNotEmpty()){
                    return;
                }
                //正确获取订单信息
                RechargeOrder order = data.getFirstData();
                // orderName fills both of the first two arguments. amount goes through
                // Double.parseDouble, so a value such as "12.50" becomes 12.5, while a non-numeric
                // or null amount throws inside this callback.
                AliPayOrder aliPayOrder = new AliPayOrder(order.orderName,order.orderName,Double.parseDouble(order.amount),order.orderNum,"https://www.pay.example/payment/alipay/notify_url.php");
                alipay(aliPayOrder);
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast("缴纳押金失败，" + message);
            }
        });
    }

    /**
     * 押金充值调用支付宝支付
     * @param aliPayOrder
     */
    private void alipay(AliPayOrder aliPayOrder) {
        // These outcomes only update the UI. Success refreshes the user status, while the failure
        // and paying states show a toast and leave the cached user marked unpaid.
        AliPayHelper.pay(getView(), aliPayOrder, new AliPayHelper.AliPayResultCallback() {

            @Override
            public void success() {
                updateUserstatus();
                getView().showToast("押金充值成功");
            }

            @Override
            public void failure() {
                getView().showToast("押金充值失败");
            }

            @Override
            public void paying() {
                getView().showToast("正在支付");
            }
        });
    }

    /**
     * Called only after a successful Alipay payment. Every branch ends in payMortgageSuccess, so
     * the view moves on whether or not the server copy of the user could be read.
     */
    private void updateUserstatus(){
        getView().showProgress();
        UserModel.getCurrentUserInfo(new CallbackHandler<User>(){

            @Override
            public void onError(Throwable e) {
                User user = UserModel.getCurrentUser();
                // On a network error the cached user's status is set directly and persisted, so
                // the local record still changes although the server was not reached. The
                // onFailure branch does not touch the cached user.
                user.status = "30";
                PreferencesModel.saveUserInfo(user);
                getView().dismissProgress();
                getView().payMortgageSuccess();
            }

            @Override
            public void onSuccess(ResponseData<User> data) {
                getView().dismissProgress();
                getView().payMortgageSuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().payMortgageSuccess();
            }
        });
    }

    /**
     * 充值押金，获取微信支付信息，向服务器获取订单信息
     */
    public void payMortgageByWx() {
        getView().showProgress();
        RechargeModel.payMortgage(UserModel.getCurrentUser(),new CallbackHandler<RechargeOrder>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("押金充值失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<RechargeOrder> data) {
                getView().dismissProgress();
                User user = UserModel.getCurrentUser();
                user.asUnpayMortgage();//保存用户此时信息
                PreferencesModel.saveUserInfo(user);
                // Unlike the Alipay path, this one guards the empty case with a positive check.
                // With no data, nothing beyond the dismissed progress is shown.
                if(data.isDataNotEmpty()){
                    //正确获取订单信息
                    preorderToWx(data.getFirstData().orderNum);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast("押金充值失败，" + message);
            }
        });
    }

    /**
     * 向服务器端发送：支付调用
     * @param orderId
     */
    private void preorderToWx(String orderId){
        // A second progress indicator with its own label covers the prepay request, because the
        // first one was dismissed in the order callback.
        getView().showProgress("微信支付");
        RechargeModel.preOrderToWx(orderId,new CallbackHandler<WepayOrder>() {

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("押金充值失败，网络错误");
            }

            @Override
            public void onSuccess(ResponseData<WepayOrder> data) {
                getView().dismissProgress();
                // Only the first prepay record is used, and its getPayReq builds the request
                // handed to the WeChat SDK.
                wepay(data.getFirstData());
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                // Unlike the other failure toasts, this one appends the numeric server code after
                // the message.
                getView().showToast("押金充值失败，" + message + "  code = " + code);
            }
        });
    }

    /**
     * 押金充值调用微信支付
     * @param wepayOrder
     */
    private void wepay(WepayOrder wepayOrder) {
        // Each callback receives an Activity from the SDK side and shows its dialog over it, and
        // clicking the dialog finishes that activity. Only success also calls payMortgageSuccess
        // on this presenter's view, after the click, so failure and cancel leave the deposit
        // screen open.
        WXSDKHelper.pay(getView(), wepayOrder.getPayReq(), new WXPayResultCallback() {

            @Override
            public void success(final Activity activity) {
                SweetAlertDialogManager.createAndShowSuccess(activity,"押金充值结果", "支付成功", new OnSweetAlertDialogClickListener() {

                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        activity.finish();
                        getView().payMortgageSuccess();
                    }
                });
            }

            @Override
            public void failure(final Activity activity) {
                SweetAlertDialogManager.createAndShowErrorNotCalcel(activity,"押金充值结果", "支付失败",new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        activity.finish();
                    }
                });
            }

            @Override
            public void cancle(final Activity activity) {
                SweetAlertDialogManager.createAndShowErrorNotCalcel(activity,"押金充值结果", "支付失败,您取消的支付！" ,new OnSweetAlertDialogClickListener() {
                    @Override
                    public void onClick(SweetAlertDialogManager dialogManager) {
                        activity.finish();
                    }
                });
            }
        });
    }

}
