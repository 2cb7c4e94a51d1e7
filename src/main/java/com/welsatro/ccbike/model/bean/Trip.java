/*
 * Trip data read from upper-case JSON keys, with the metrics kept as strings and the route points
 * held separately in latLngs. Helpers interpret the status and packet fields by exact string
 * comparison, and setDistance rewrites distance and, when it can, speed and pace.
 */
package com.welsatro.ccbike.model.bean;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.welsatro.ccbike.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Trip implements Serializable {
    @SerializedName("ORD_STATUS")
    private String status;
    @SerializedName("ID")
    public String id;
    @SerializedName("LOCK_ID")
    public String lockId;
    @SerializedName("USERID")
    public String userId;
    @SerializedName("OPEN_TIME")
    public String startTime;
    @SerializedName("CLOSE_TIME")
    public String endTime;
    @SerializedName("ORD_NUMBER")
    public String orderNumber;
    //骑行里程
    @SerializedName("WORK_DISTANCE")
    public String distance;
    //骑行速度
    @SerializedName("WORK_SPEED")
    public String speed;
    //骑行配速
    @SerializedName("WORK_PACE")
    public String pace;
    //骑行时长
    @SerializedName("WORK_TIME")
    public String duration;
    //骑行费用
    @SerializedName("WORK_COST")
    public String cost;
    //折扣券
    @SerializedName("FREE_AMOUNT")
    public String freeAmount;
    @SerializedName("FREE_NAME")
    public String freeName;
    //支付费用
    @SerializedName("PAY_AMOUNT")
    public String payAmount;
    @SerializedName("ACTUAL_COST")
    public String actualCost;
    //红包id
    @SerializedName("USER_PACKET")
    public String redPacketId;
    @SerializedName("PAY_DATETIME")
    private String payTime;


    /**
     * No SerializedName is given; the route is filled through setLatLngs, and getLatLngs returns
     * the same list, not a copy.
     */
    private ArrayList<LatLng> latLngs;


    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }

    public void setLatLngs(ArrayList<LatLng> latLngs) {
        this.latLngs = latLngs;
    }

    public Date getStartTime() {
        return TimeUtil.string2Date(startTime);
    }

    /**
     * A packet counts only when redPacketId is non-empty and is not the string "0".
     */
    public boolean hasPacket() {
        return !TextUtils.isEmpty(redPacketId) && !TextUtils.equals("0", redPacketId);
    }

    /**
     * The exact statuses "20" and "10" count as riding; null or anything else does not.
     */
    public boolean isBiking() {
        return "20".equals(status) || "10".equals(status);
    }

    public void setDistance(double value) {
        distance = String.valueOf(value);
        // duration is parsed only when value is positive, and it must then hold a number, because
        // null or non-numeric text throws. With value 6 and duration "2", speed becomes 3 and pace
        // becomes 60 / 3 = 20; no unit conversion is applied.
        if (value > 0 && Double.parseDouble(duration) > 0) {
            double speed = value / Double.parseDouble(duration);
            this.speed = String.valueOf(speed);
            pace = String.valueOf(60 / speed);
        }
    }


    /**
     * 定义行程位置类
     */
    public static class Location {
        @SerializedName("latitude")
        public String latitude;
        @SerializedName("longitude")
        public String longitude;
        @SerializedName("speed")
        public String speed;

        public LatLng getLatLng() {
            // Both strings must parse as numbers, and latitude is passed to LatLng first.
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
    }
}
