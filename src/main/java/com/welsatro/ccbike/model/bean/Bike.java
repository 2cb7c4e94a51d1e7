/*
 * Holds one bike's position, distance and state flags, with the flags kept as strings and read
 * only through exact string comparisons.
 */
package com.welsatro.ccbike.model.bean;

import java.io.Serializable;

public class Bike implements Serializable {
    private String biking;
    private String desc;
    private String id;
    private String packet;
    private String reserve;
    private String status;
    private double latitude;
    private double longitude;
    private double distance;

    /**
     * Arguments come as longitude before latitude, which differs from the field order, so callers
     * must pass them in this order.
     */
    public Bike(String id, String desc, double longitude, double latitude, String biking,
            String packet, String status, String reserve, double distance) {
        this.biking = biking;
        this.desc = desc;
        this.id = id;
        this.packet = packet;
        this.reserve = reserve;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public double getDistance() {
        return distance;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Only the exact string "1" counts as true; null or any other value yields false, and isPacket
     * works the same way.
     */
    public boolean isBiking() {
        return "1".equals(biking);
    }

    public boolean isPacket() {
        return "1".equals(packet);
    }

    /**
     * The bike is available only when all three strings match exactly, for example biking "0",
     * status "1" and reserve "0"; a null in any of them makes the result false.
     */
    public boolean isAvailable() {
        //status >> 是否正常
        //biking >> 是否已经被租
        //reserve >> 是否已被其他人预约
        return "0".equals(biking) && "1".equals(status) && "0".equals(reserve);
    }
}
