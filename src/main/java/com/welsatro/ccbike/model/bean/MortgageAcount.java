/*
 * One payment option read from snake_case JSON keys; the amount stays a string and is not parsed.
 */
package com.welsatro.ccbike.model.bean;

import com.google.gson.annotations.SerializedName;

public class MortgageAcount {
    @SerializedName("pay_id")
    public String payId;
    @SerializedName("pay_name")
    public String payName;
    @SerializedName("amount")
    public String amount;
    @SerializedName("pay_type")
    public String payType;
}
