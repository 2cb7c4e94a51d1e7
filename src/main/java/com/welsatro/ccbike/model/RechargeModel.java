/*
 * Wraps the deposit and payment endpoints: paying or topping up a deposit, requesting a refund,
 * reading the deposit account and recharge history, and asking for a WeChat prepay order. Each
 * method builds one RestClient call, runs it on the io scheduler and delivers the result to the
 * handler on the main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.MortgageAcount;
import com.welsatro.ccbike.model.bean.RechargeOrder;
import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.rest.RestClient;
import com.welsatro.ccbike.wxapi.WepayOrder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 充值
 */
public class RechargeModel {

    /**
     * 支付保证金
     */
    public static void payMortgage(User bean, CallbackHandler<RechargeOrder> handler) {
        // Only the user's id and status are taken from the User; the rest of the bean is not sent.
        RestClient.instance.service.payMortgage(bean.userId, bean.status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * 充值保证金
     */
    public static void rechargeDeposit(String companionId, int totalFee,
                                       CallbackHandler<RechargeOrder> handler) {
        // totalFee is forwarded as an int unchanged; no conversion or range check is done here.
        RestClient.instance.service.rechargeDeposit(companionId, totalFee)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * Refunds to the account the server holds (no account fields are sent).
     */
    public static void applyRefund(CallbackHandler<String> handler) {
        applyRefund(null, null, null, handler);
    }

    /**
     * Always refunds for the id stored in preferences, not for a caller-supplied id. The account
     * fields the user entered go with it; null ones are left out.
     */
    public static void applyRefund(String payId, String payName, String payType, CallbackHandler<String> handler) {
        RestClient.instance.service.applyRefund(PreferencesModel.getUserId(), payId, payName, payType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }


    /**
     * 获取保证金账户
     */
    public static void getMortgageAccount(String companionId, CallbackHandler<MortgageAcount> handler) {
        RestClient.instance.service
                .fetchMortgageAccount(companionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * 获取充值记录
     */
    public static void getRecharges(String companionId, int offset,
                                    CallbackHandler<RechargeOrder> handler) {

        // The page size is fixed at 20; offset is forwarded as given, so the caller drives paging.
        RestClient.instance.service
                .fetchRecharge(companionId, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * 微信预支付
     */
    public static void preOrderToWx(String orderId, CallbackHandler<WepayOrder> handler) {
        // The second argument is the constant "app" on every call; only the order id varies.
        RestClient.instance.service
                .preorderToWX(orderId, "app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
