// Stand-in for the Baidu trace SDK's latest location of an entity: the point and its distance
// in metres from the search centre.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.LatLng;

public class LatestLocation {
    private double latitude;
    private double longitude;
    private double distance;

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    public double getDistance() {
        return distance;
    }
}
