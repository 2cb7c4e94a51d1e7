/*
 * Centers the map on the user's position once. When the view is created it wraps the view's map in
 * a MapController and starts a PositionManager. The manager's listener moves the map to the first
 * non-null fix and then stops positioning.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.welsatro.ccbike.library.map.LocationListener;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.SelectSportTypeActivity;

public class SelectSportTypeActivityPresenter extends BasePresenter<SelectSportTypeActivity> {
    private PositionManager positionHelper;
    private MapController mapController;

    @Override
    protected void onCreateView(@NonNull SelectSportTypeActivity view) {
        super.onCreateView(view);
        // The controller must be assigned before positioning starts, since the listener uses it.
        mapController = new MapController(view.getMapView().getMap());
        positionHelper = new PositionManager(view, new LocationListener() {
            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }

            @Override
            public void onReceiveLocation(MyLocation location) {
                // A null location is ignored and positioning keeps running until a real fix
                // arrives.
                if(location!=null){
                    mapController.position(location.getLatLng());
                    // Stopping after the first fix makes this one-shot, so later fixes never move
                    // the map.
                    positionHelper.stop();
                    Log.i("test", "lat="+location.getLatitude()+"  ,"+" lon"+location.getLongitude());
                }
            }
        });

        positionHelper.start();
    }
}
