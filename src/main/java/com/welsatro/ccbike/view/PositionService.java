/*
 * Collects location fixes for a trip in a bound Android service. Clients bind, take the service
 * from PositionBinder, and call start with a listener. start first tears down any earlier run
 * through stop, then builds a PositionManager whose callback forwards each fix to the client and
 * decides whether TripModel.saveLocation stores it. lastLocation is shared by that callback and
 * stop, and stop resets it, so the first fix after each start is always saved.
 */
package com.welsatro.ccbike.view;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.TripModel;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.utils.JUtil;

public class PositionService extends Service {
    /**
     * One binder per service instance; getService hands back the enclosing service so bound
     * clients call start and stop on it directly.
     */
    private IBinder binder = new PositionBinder();

    private PositionManager positionManager;
    private MyLocation lastLocation;
    private LocationListener locationListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start(LocationListener listener) {
        // Stopping first means a second start replaces the earlier PositionManager and listener
        // instead of leaving two running.
        stop();
        this.locationListener = listener;
        positionManager = new PositionManager(this, new com.welsatro.ccbike.library.map.LocationListener() {
            @Override
            public void onReceiveLocation(@NonNull MyLocation location) {
                // The client listener gets every fix, including ones not saved; it reads the
                // field, so once stop clears it nothing more is forwarded.
                if (locationListener != null) locationListener.onReceiveLocation(location);

                // 只保存与上一个点距离小于30的定位
                if (lastLocation == null) {
                    lastLocation = location;
                    TripModel.saveLocation(location);
                } else {
                    double distance = SportUtil.calculateDistance(lastLocation.getLatLng(), location.getLatLng());
                    // A rejected fix still moves lastLocation, so each later fix is compared with
                    // the fix before it.
                    lastLocation = location;
                    // Example: A is saved as the first fix; B at 10 from A is saved; C at 50 from
                    // B is not; D at 5 from C is saved, because D is compared with C.
                    if (distance < 30) {
                        TripModel.saveLocation(location);
                    }
                }
                JUtil.log("定位了");
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
        positionManager.start();
    }

    /**
     * Can be called when nothing is running. It clears lastLocation, so the next start() saves its
     * first fix.
     */
    public void stop() {
        if (positionManager != null) positionManager.stop();
        positionManager = null;
        locationListener = null;
        lastLocation = null;
    }

    public class PositionBinder extends Binder {
        public PositionService getService() {
            return PositionService.this;
        }
    }

    public interface LocationListener {
        void onReceiveLocation(@NonNull MyLocation location);
    }
}
