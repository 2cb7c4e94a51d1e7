/*
 * Wraps a BaiduMap to recenter it, place bike markers that carry their Bike for later lookup, and
 * replace the drawn trace.
 */
package com.welsatro.ccbike.library.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.welsatro.ccbike.model.bean.Bike;

import java.util.List;

/**
 * 地图操作: 定位到某点, 添加自行车标记, 画轨迹
 */
public class MapController {
    private final BaiduMap baiduMap;

    public MapController(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * 地图中心移到该点; null 时不动
     */
    public void position(LatLng latLng) {
        if (latLng != null) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * 添加自行车标记, 自行车放在 extraInfo 的 "data" 中
     */
    public void addMarker(Bike bike, int drawableRes) {
        Bundle extraInfo = new Bundle();
        // The Bike goes into the marker's extra Bundle under "data", so code handling a marker
        // must read it back with that same key.
        extraInfo.putSerializable("data", bike);
        // The marker sits at the bike's latitude and longitude as given, with no coordinate
        // conversion here.
        baiduMap.addMarker(new LatLng(bike.getLatitude(), bike.getLongitude()), extraInfo, drawableRes);
    }

    /**
     * 用这些点替换之前的轨迹
     */
    public void drawTrace(List<LatLng> latLngs) {
        baiduMap.setTrace(latLngs);
    }
}
