/*
 * Coordinate helpers: detecting the (0,0) point treated as no fix, and turning a trace-SDK LatLng
 * into a map-SDK LatLng.
 */
package com.welsatro.ccbike.library.map;

import com.baidu.mapapi.model.LatLng;

public class MapUtil {

    /**
     * (0,0) 是无效点
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        // Both must be exactly zero; (0, 5) counts as a valid point.
        return latitude == 0 && longitude == 0;
    }

    /**
     * 轨迹点转为地图点, 两者都是 bd09ll 坐标
     */
    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }
}
