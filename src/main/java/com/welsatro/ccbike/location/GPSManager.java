/*
 * Static helpers that check whether the GPS provider is enabled and open the system location
 * settings so the user can turn it on.
 */
package com.welsatro.ccbike.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GPSManager {
    public static boolean isOpen(Context context){
        return getLocationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    private static LocationManager getLocationManager(Context context){
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * Only opens the settings screen and reports nothing back, so callers have to call isOpen
     * again afterwards.
     */
    public static void openGPS(Activity activity){
        Intent intent = new Intent();
        intent.setAction(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }
}
