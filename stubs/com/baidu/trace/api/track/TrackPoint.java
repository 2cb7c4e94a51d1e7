// Stand-in for the Baidu trace SDK's TrackPoint: one stored point of a track.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {
    private double latitude;
    private double longitude;

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }
}
