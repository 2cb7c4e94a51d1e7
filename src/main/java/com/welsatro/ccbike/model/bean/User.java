/*
 * Holds one user's account as Gson parses it from server JSON, with each field filled from its
 * @SerializedName key, and reads the string status codes through paired is/as methods. The status
 * field takes the phone, unpaid-deposit, paid-deposit and refunding codes; idStatus and workStatus
 * each take the codes 0 to 3 named on their checks; ordStatus is read only by isBiking. Every
 * check uses TextUtils.equals, so a null field makes each of its checks return false rather than
 * throw.
 */
package com.welsatro.ccbike.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    @SerializedName("USERID")
    public String userId;
    @SerializedName("USERNAME")
    public String userName;
    @SerializedName("ID_NUMBER")
    public String idNumber;
    @SerializedName("PROVINCE")
    public String province;
    @SerializedName("PREFECTURE")
    public String prefecture;
    @SerializedName("COUNTY")
    public String county;
    @SerializedName("ADDRESS")
    public String address;
    @SerializedName("EMAIL")
    public String email;
    @SerializedName("REMARKS")
    public String remarks;
    @SerializedName("DEPOSIT")
    public String deposit;
    @SerializedName("UUID")
    public String uuid;
    @SerializedName("MOBILE")
    public String phone;
    @SerializedName("MORTGAGE")
    public String mortgage;
    @SerializedName("ORD_NUMBER")
    public String ordNumber;
    /**
     * Private, with no getter or setter: it is filled only by Gson and read only by isBiking.
     */
    @SerializedName("ORD_STATUS")
    private String ordStatus;
    @SerializedName("WORK_TYPE")
    public String workType;
    @SerializedName("FULLNAME")
    public String fullName;
    @SerializedName("AVATAR")
    public String avatar;
    public String password;
    // 手机号验证状态，
    private final static String STATUS_VERIFY_PHONE = "10";
    // 未缴纳押金
    private final static String STATUS_UNPAY_MORTGAGE = "20";
    // 已缴纳押金
    private final static String STATUS_PAID_MORTGAGE = "30";
    // 退款审核中
    private final static String STATUS_REFUNDING  = "70";
    @SerializedName("STATUS")
    public String status;
    @SerializedName("REGION")
    public String region;
    @SerializedName("ID_CHECK")
    public String idStatus;
    @SerializedName("WORK_CHECK")
    public String workStatus;
    /**
     * These three start as empty strings instead of null, and Gson keeps that default when the key
     * is absent from the JSON.
     */
    @SerializedName("FRONT_SIDE")
    public String frontSide = "";
    @SerializedName("BACK_SIDE")
    public String backSide = "";
    @SerializedName("ID_PHOTO")
    public String idPhoto = "";
    @SerializedName("WORK_PERMIT")
    public String workPermit;
    @SerializedName("WORK_REMARK")
    public String workRemark;

    /**
     * A no-argument constructor lets Gson build instances through it, so the field initializers
     * above run.
     */
    public User() {

    }

    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Changes only this object: afterwards isUnPaidMortgage is true and the other three status
     * checks are false.
     */
    public void asUnpayMortgage() {
        status = STATUS_UNPAY_MORTGAGE;
    }

    public boolean isVerifiedPhone() {
        return TextUtils.equals(STATUS_VERIFY_PHONE, status);
    }

    public boolean isUnPaidMortgage() {
        return TextUtils.equals(STATUS_UNPAY_MORTGAGE, status);
    }

    public boolean isPaidMortgage() {
        return TextUtils.equals(STATUS_PAID_MORTGAGE, status);
    }

    public boolean isRefunding() {
        return TextUtils.equals(STATUS_REFUNDING, status);
    }

    public String getUUid() {
        return uuid;
    }


    /**
     * True for either of the two codes "20" or "10"; null or any other value gives false.
     */
    public boolean isBiking() {
        return TextUtils.equals(ordStatus, "20")
                || TextUtils.equals(ordStatus, "10");
    }

    /**
     * 实名认证是否成功
     */
    public boolean isRealNameSuccess() {
        return TextUtils.equals(idStatus, "3");
    }

    /**
     * 实名认证是否失败
     */
    public boolean isRealNameFailure() {
        return TextUtils.equals(idStatus, "2");
    }

    /**
     * 实名认证是否已提交正在审核
     */
    public boolean isRealNameDoing() {
        return TextUtils.equals(idStatus, "1");
    }

    /**
     * 实名认证是否没提交
     */
    public boolean isRealNameNone() {
        return TextUtils.equals(idStatus, "0");
    }

    /**
     * A local mark that makes isRealNameDoing true until idStatus is overwritten, for example by a
     * fresh parse.
     */
    public void asRealNameDoing() {
        idStatus = "1";
    }

    /**
     * 身份认证是否成功
     */
    public boolean isIdentifySuccess() {
        return TextUtils.equals(workStatus, "3");
    }

    /**
     * 身份认证是否失败
     */
    public boolean isIdentifyFailure() {
        return TextUtils.equals(workStatus, "2");
    }

    /**
     * 身份认证是否已提交正在审核
     */
    public boolean isIdentifyDoing() {
        return TextUtils.equals(workStatus, "1");
    }

    /**
     * 身份认证是否没提交
     */
    public boolean isIdentifyNone() {
        return TextUtils.equals(workStatus, "0");
    }

    /**
     * Same as asRealNameDoing, but for workStatus, so isIdentifyDoing becomes true.
     */
    public void asIdentifyDoing() {
        workStatus = "1";
    }
}
