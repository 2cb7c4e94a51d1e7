/*
 * Gson deserializer that turns a JSON object of payment parameters into a WeChat SDK PayReq, which
 * WXSDKHelper.pay can then send. Each lowercase JSON key is copied as a string into the matching
 * PayReq field. A key that is absent leaves its field at the PayReq default instead of failing.
 */
package com.welsatro.ccbike.wxapi;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.reflect.Type;

public class WXPayReqDeserializer implements JsonDeserializer<PayReq> {

    @Override
    public PayReq deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context) throws JsonParseException {
        PayReq wxPayInfo = new PayReq();
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, so a
        // top-level array or primitive fails here.
        JsonObject jsonObject = json.getAsJsonObject();
        if (jsonObject.has("appid")) {
            wxPayInfo.appId = jsonObject.get("appid").getAsString();
        }
        if (jsonObject.has("partnerid")) {
            wxPayInfo.partnerId = jsonObject.get("partnerid").getAsString();
        }
        if (jsonObject.has("prepayid")) {
            wxPayInfo.prepayId = jsonObject.get("prepayid").getAsString();
        }
        if (jsonObject.has("noncestr")) {
            wxPayInfo.nonceStr = jsonObject.get("noncestr").getAsString();
        }
        // getAsString also accepts a numeric primitive, so a timestamp sent as 1500000000 becomes
        // the string "1500000000".
        if (jsonObject.has("timestamp")) {
            wxPayInfo.timeStamp = jsonObject.get("timestamp").getAsString();
        }
        // The JSON key package is a Java keyword, so it maps to the packageValue field.
        if (jsonObject.has("package")) {
            wxPayInfo.packageValue = jsonObject.get("package").getAsString();
        }
        if (jsonObject.has("sign")) {
            wxPayInfo.sign = jsonObject.get("sign").getAsString();
        }

        return wxPayInfo;

    }
}
