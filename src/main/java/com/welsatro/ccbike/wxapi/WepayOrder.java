/*
 * Holds the PayReq read from the response's "payreq" key. Gson must have WXPayReqDeserializer
 * registered for PayReq.
 */
package com.welsatro.ccbike.wxapi;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 微信统一下单结果，payreq 由 WXPayReqDeserializer 解析
 */
public class WepayOrder {
    @SerializedName("payreq")
    private PayReq payReq;

    public PayReq getPayReq() {
        return payReq;
    }
}
