/*
 * Recharge order read from upper-case JSON keys, with helpers that interpret the payment status
 * and payment type.
 */
package com.welsatro.ccbike.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RechargeOrder {
    @SerializedName("AMOUNT")
    public String amount;
    @SerializedName("ORDER_NUM")
    public String orderNum;
    @SerializedName("STATUS")
    public String payStatus;
    @SerializedName("PAY_TYPE")
    public String payType;
    @SerializedName("ITEM_NAME")
    public String orderName;
    @SerializedName("END_TIME")
    public String payTime;

    /**
     * Paid only when payStatus is exactly "20"; null or any other status counts as unpaid.
     */
    public boolean isPaied() {
        return TextUtils.equals("20", payStatus);
    }

    /**
     * Maps "alipay" and "wxpay" to display labels; null or any other type gets the unknown label.
     */
    public String getPayTypeStr() {
        return TextUtils.equals(payType, "alipay") ? "支付宝"
                : TextUtils.equals(payType, "wxpay") ? "微信支付" : "未知";
    }
}
