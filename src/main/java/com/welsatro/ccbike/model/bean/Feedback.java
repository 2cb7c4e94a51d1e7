/*
 * Feedback report fields; image, coordinates and remark default to empty strings, the others to
 * null.
 */
package com.welsatro.ccbike.model.bean;

public class Feedback {
    public String userId;
    public String image = "";
    public String type;   //类型
    public String longitude = "";
    public String latitude = "";
    public String lockId; //车锁ID
    public String remark = "";
}
