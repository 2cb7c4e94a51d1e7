/*
 * Records one position with its speed and location type, built either from a BDLocation fix or
 * from bare coordinates. Only the BDLocation constructor assigns a random UUID id and copies speed
 * and type; the other constructors leave the id null and speed and type at zero. Equality and
 * hashing use latitude and longitude alone, so two fixes at the same point are equal whatever
 * their ids or speeds.
 */
package com.welsatro.ccbike.model.bean;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.UUID;

public class MyLocation implements Serializable {
    private String id;
    private double latitude;
    private double longitude;
    private float speed;
    private int locType;


    public MyLocation() {
    }

    /**
     * Longitude comes first here, while getLatLng passes latitude first to LatLng.
     */
    public MyLocation(double longitude,double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
    public MyLocation(BDLocation location) {
        id = UUID.randomUUID().toString();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed();
        locType = location.getLocType();
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Only a GPS fix (locType BDLocation.TypeGpsLocation) counts as a GPS position.
     */
    public boolean isGPSPosition() {
        return locType == BDLocation.TypeGpsLocation;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyLocation location = (MyLocation) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with the bit-based hashCode.
        if (Double.compare(location.latitude, latitude) != 0) return false;
        return Double.compare(location.longitude, longitude) == 0;

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each coordinate is folded to an int the way Double.hashCode does it, then the two are
        // combined with the factor 31, so the hash depends only on the coordinates that equals
        // checks.
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
