/*
 * Test screen that records a ride on a Baidu map. The start button begins location updates. The
 * first fix starts a ride through the presenter, and later fixes report progress, with every fix
 * extending the drawn trace. The stop button ends the ride with the last fix and halts updates.
 * currentLocation serves as the ride flag: null means the next fix begins a new ride. The MapView
 * receives the activity's lifecycle events.
 */
package com.welsatro.ccbike.view.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.LocationListener;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.presenter.activityPresenter.BikeTestActivityPresenter;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(BikeTestActivityPresenter.class)
public class BikeTestActivity extends BaseRightAnimationActivity<BikeTestActivityPresenter> implements View.OnClickListener {

    private MapView mapView;
    private MapController mapController;
    private PositionManager positionHelper;

    /**
     * Fixes of the current ride in arrival order; the whole list is redrawn whenever a fix
     * arrives.
     */
    private List<MyLocation> locationList = new ArrayList<>();
    /**
     * Latest fix of the ride in progress; null before the first fix and after stop.
     */
    private MyLocation currentLocation;

    @Override
    protected int getLayout() {
        return R.layout.activity_bike_test;
    }

    @Override
    protected void initViews() {
        $(R.id.btn_start).setOnClickListener(this);
        $(R.id.btn_stop).setOnClickListener(this);
        mapView = $(R.id.bmapView);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mapController = new MapController(mapView.getMap());
        // The manager is built here but started only from the start button.
        positionHelper = new PositionManager(this, locationListener);
    }

    /**
     * Field initializers run at construction, before initViews, so this listener is already set
     * when passed to PositionManager.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onReceiveLocation(MyLocation location) {
            if (location != null) {
                // A null current fix marks a new ride: drop the old trace, start the ride on the
                // server and center the map on this fix.
                if (currentLocation == null) {
                    locationList.clear();
                    currentLocation = location;
                    getPresenter().startBike(location);
                    mapController.position(location.getLatLng());
                } else {
                    currentLocation = location;
                    // Later fixes only report progress; the map is not recentered.
                    getPresenter().biking(location);
                    Log.i("positionHelper location", "latitude=" + location.getLatitude() + ", longitude="
                            + location.getLongitude() + " , speed=" + location.getSpeed());
                }
                // locationList is cleared at the first fix of each ride, so the trace shows this
                // ride only.
                locationList.add(location);
                drawTrace();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMacAddress, int bindType) {

        }
    };

    /**
     * Converts every stored fix to a LatLng and hands the full list to the controller, so the
     * trace is rebuilt from the start each time.
     */
    private void drawTrace() {
        List<LatLng> latLngList = new ArrayList<>();
        for (MyLocation location: locationList) {
            latLngList.add(location.getLatLng());
        }
        mapController.drawTrace(latLngList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                positionHelper.start();
                break;
            case R.id.btn_stop:
                // Reports a stop only if a fix arrived since the ride began, which is when
                // startBike was called.
                if (currentLocation != null) {
                    getPresenter().stopBike(currentLocation);
                }
                if (positionHelper != null) {
                    positionHelper.stop();
                }
                // Resetting makes the first fix after the next start begin a new ride and clear
                // the trace.
                currentLocation = null;
                break;
        }
    }


    /**
     * The Baidu MapView must receive pause, resume, save and destroy events from the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Stops location updates as the screen is destroyed.
        positionHelper.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
