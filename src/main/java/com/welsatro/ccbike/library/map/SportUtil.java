/*
 * Arithmetic helpers for rides: exact point equality, calories from weight and distance, distance
 * between points, and pace text.
 */
package com.welsatro.ccbike.library.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class SportUtil {

    public static boolean equals(LatLng latLng1, LatLng latLng2) {
        // Null on either side counts as unequal, even when both are null; Double.compare also
        // treats NaN as equal to NaN.
        return latLng1 != null
                && latLng2 != null
                && Double.compare(latLng1.latitude, latLng2.latitude) == 0
                && Double.compare(latLng1.longitude, latLng2.longitude) == 0;
    }

    //公式: 体重（公斤） x 里程（公里）x 1.036
    public static double calculateCalorie(double weight, double distance) {
        // e.g. 60 kg over 10 km gives 60 × 10 × 1.036 = 621.6; the distance is taken as
        // kilometres.
        return weight * distance * 1.036;
    }

    public static double calculateDistance(LatLng latLng1, LatLng latLng2) {
        // Either point being null yields 0 rather than a distance.
        return (latLng1 == null || latLng2 == null) ? 0 : DistanceUtil.getDistance(latLng1, latLng2);
    }

    public static String formatPace(double pace) {
        StringBuffer paceText = new StringBuffer();
        // The whole part is minutes and the fraction times 60 is seconds, e.g. 5.5 gives 5 and 30,
        // "5'30''".
        int minute = (int)pace;
        // Seconds are truncated and not zero-padded, so 4.125 gives "4'7''".
        int second = (int)((pace - minute) * 60);
        paceText.append(minute).append("'").append(second).append("''");
        return paceText.toString();
    }
}
