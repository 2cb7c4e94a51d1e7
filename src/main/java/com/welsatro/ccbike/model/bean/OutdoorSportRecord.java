/*
 * Outdoor record that grows from location fixes: a fix is kept only if it differs from the last
 * stored point, and each kept fix adds the leg length, divided by 1000 into kilometres, to
 * distance.
 */
package com.welsatro.ccbike.model.bean;

import android.support.annotation.NonNull;

import com.baidu.mapapi.model.LatLng;
import com.welsatro.ccbike.library.map.SportUtil;

public class OutdoorSportRecord extends SportRecord {

    public boolean addLocation(@NonNull MyLocation location) {
        boolean flag = false;
        if (isMove(location)) {
            LatLng latLng = location.getLatLng();
            distance += SportUtil.calculateDistance(getLastLatLng(), latLng) / 1000;  //公里
            // Calorie is recomputed from the whole distance each time, not added per leg as the
            // indoor record does; the method returns true only when the fix was kept.
            calorie = SportUtil.calculateCalorie(50, distance);
            locationList.add(location);
            latLngList.add(latLng);
            flag = true;
        }
        return flag;
    }

    private boolean isMove(@NonNull MyLocation location) {
        return !SportUtil.equals(getLastLatLng(), location.getLatLng());
    }

    public double getLastSpeed() {
        // With no fixes the last speed is 0.
        return locationList.isEmpty() ? 0 : locationList.get(locationList.size() - 1).getSpeed();
    }
}
