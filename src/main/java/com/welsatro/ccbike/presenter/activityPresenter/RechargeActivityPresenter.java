/*
 * Runs deposit top-ups through Alipay or WeChat Pay. Both paths first ask the recharge model to
 * create a deposit order for the stored user id and amount. Alipay then pays that order directly,
 * while WeChat needs a second server call that turns the order number into a prepaid WeChat order.
 * On a successful payment the cached user's deposit is raised locally, saved to preferences, and
 * the screen closes. The user field, refreshed on every resume, is the state those success
 * callbacks read and write.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.app.Activity;

import com.welsatro.ccbike.alipay.AliPayHelper;
import com.welsatro.ccbike.alipay.AliPayOrder;
import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.PreferencesModel;
import com.welsatro.ccbike.model.RechargeModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.UserModel;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.utils.NumberUtil;
import com.welsatro.ccbike.view.activity.RechargeActivity;
import com.welsatro.ccbike.wxapi.WXPayResultCallback;
import com.welsatro.ccbike.wxapi.WXSDKHelper;
import com.welsatro.ccbike.wxapi.WepayOrder;

public class RechargeActivityPresenter extends BasePresenter<RechargeActivity> {
    /**
     * Set in onResume, so payment callbacks see the user as it was the last time the screen came
     * to the front.
     */
    User user;

    @Override
    protected void onResume() {
        super.onResume();
        user = UserModel.getCurrentUser();
        getView().display(user);
    }

    /**
     * 支付宝充值
     */
    public void rechargeByAlipay(int money) {
        getView().showProgress();
        String userId = PreferencesModel.getUserId();
        RechargeModel.rechargeDeposit(userId, money, new CallbackHandler<RechargeOrder>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("充值失败，网络异常");
            }

            @Override
            public void onSuccess(ResponseData<RechargeOrder> order) {
                getView().dismissProgress();
                // The order's amount arrives as a string and is parsed to a double for the Alipay
                // order. The order name is passed for both of the first two arguments, and a fixed
                // notify address goes last.
                RechargeOrder o = order.getFirstData();
                AliPayOrder aliPayOrder = new AliPayOrder(o.orderName, o.orderName, Double.parseDouble(o.amount),  o.orderNum, "https://pay.example/payment/alipay/notify_url.php");
                alipay(aliPayOrder);

            }

            @Override
            public void onFailure(int code, String error) {
                getView().dismissProgress();
                getView().showToast("充值失败，" + error);
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void alipay(final AliPayOrder order) {
        AliPayHelper.pay(getView(), order, new AliPayHelper.AliPayResultCallback() {
            @Override
            public void success() {
                // Deposit is kept as a string, so it is parsed, added to the paid price and
                // written back. For example, "10.5" plus 20.0 becomes "30.5" through
                // String.valueOf.
                double money = Double.parseDouble(user.deposit) + order.getPrice();
                user.deposit = String.valueOf(money);
                PreferencesModel.saveUserInfo(user);
                getView().showToast("充值成功");
                getView().finish();
            }

            @Override
            public void failure() {
                getView().showToast("充值失败");
            }

            @Override
            public void paying() {
                // The paying outcome only shows a toast, and the deposit is left unchanged.
                getView().showToast("充值支付");
            }
        });
    }

    /**
     * 微信充值
     */
    public void rechargeByWepay(int money) {
        getView().showProgress();
        String userId = PreferencesModel.getUserId();
        RechargeModel.rechargeDeposit(userId, money, new CallbackHandler<RechargeOrder>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("充值失败，网络异常");
            }

            @Override
            public void onSuccess(ResponseData<RechargeOrder> order) {
                getView().dismissProgress();
                // With an empty data list the progress is dismissed and nothing further happens,
                // so no WeChat request is made.
                if (order.isDataNotEmpty()) {
                    preorderToWx(order.getFirstData());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                getView().dismissProgress();
                getView().showToast("充值失败，" + error);

            }
        });
    }

    /**
     * 微信统一下单
     */
    private void preorderToWx(final RechargeOrder order) {
        getView().showProgress("微信支付");
        // Only the order number goes to the server. The amount is kept from the deposit order and
        // passed on so the success path can add it to the deposit.
        RechargeModel.preOrderToWx(order.orderNum, new CallbackHandler<WepayOrder>() {

            @Override
            public void onSuccess(ResponseData<WepayOrder> data) {
                getView().dismissProgress();
                wepay(data.getFirstData(), Double.parseDouble(order.amount));
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissProgress();
                getView().showToast("充值失败，" + message + "  code = " + code);
            }

            @Override
            public void onError(Throwable e) {
                getView().dismissProgress();
                getView().showToast("充值失败，网络异常");
            }
        });
    }

    /**
     * 统一下单回来调用唤起微信支付
     */

    private void wepay(final WepayOrder order, final double money) {
        // Each outcome finishes the WeChat result activity it is given before showing a toast, so
        // that activity is closed on success, failure and cancel alike.
        WXSDKHelper.pay(getView(), order.getPayReq(), new WXPayResultCallback() {
            @Override
            public void success(Activity wxapi) {
                // This is the same local update as the Alipay path, but the sum is formatted
                // through NumberUtil.formatDecimal2 instead of String.valueOf.
                double m = Double.parseDouble(user.deposit) + money;
                user.deposit = NumberUtil.formatDecimal2(m);
                PreferencesModel.saveUserInfo(user);
                wxapi.finish();
                getView().showToast("充值成功");
                getView().finish();
            }

            @Override
            public void failure(Activity wxapi) {
                wxapi.finish();
                getView().showToast("充值失败");
            }

            @Override
            public void cancle(Activity wxapi) {
                wxapi.finish();
                getView().showToast("充值失败，取消支付");
            }
        });
    }
}
