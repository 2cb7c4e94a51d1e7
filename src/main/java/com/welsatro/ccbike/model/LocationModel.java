/*
 * Converts stored MyLocation points into map LatLng values, one for one.
 */
package com.welsatro.ccbike.model;

import android.support.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.welsatro.ccbike.model.bean.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 地理位置
 */
public class LocationModel {
    public static List<LatLng> translateList(@NonNull List<MyLocation> locations) {
        // The output keeps the input's order and size; an empty input yields an empty list, while
        // a null input throws when the loop starts.
        List<LatLng> latLngs = new ArrayList<>();
        for(MyLocation location : locations) {
            latLngs.add(location.getLatLng());
        }
        return latLngs;
    }
}
