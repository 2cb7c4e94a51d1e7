// Stand-in for the Baidu map SDK's Marker: a point on the map with an icon and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final BaiduMap map;
    private final LatLng position;
    private final Bundle extraInfo;
    private final int icon;

    Marker(BaiduMap map, LatLng position, Bundle extraInfo, int icon) {
        this.map = map;
        this.position = position;
        this.extraInfo = extraInfo;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * Drawable resource of the marker's icon.
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Brings the marker above the others (last in BaiduMap.getMarkers()).
     */
    public void setToTop() {
        map.toTop(this);
    }
}
