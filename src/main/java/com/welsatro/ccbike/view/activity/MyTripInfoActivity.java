/*
 * Shows the details of one trip and draws its route on a Baidu map. initViews zooms the map to
 * level 16 and wraps it in a MapController. display fills the text fields from a Trip, and
 * displayTrace positions the map at the first point and draws the full path. Both are public and
 * need initViews to have run.
 */
package com.welsatro.ccbike.view.activity;

import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.jude.beam.bijection.RequiresPresenter;
import com.welsatro.ccbike.R;
import com.welsatro.ccbike.library.map.MapController;
import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.activityPresenter.MyTripInfoActivityPresenter;
import com.welsatro.ccbike.utils.NumberUtil;
import com.welsatro.ccbike.utils.TimeUtil;

import java.util.ArrayList;

@RequiresPresenter(MyTripInfoActivityPresenter.class)
public class MyTripInfoActivity extends BaseRightAnimationActivity<MyTripInfoActivityPresenter> {

    private MapView mapView;
    private MapController mapController;
    private TextView mTvTime;
    private TextView mTvDistance;
    private TextView mTvDuration;
    private TextView mTvPace;
    private TextView mTvCost;
    private TextView mTvLockNumber;

    @Override
    protected void initViews() {
        mapView = $(R.id.bmapView);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        mapController=new MapController(mapView.getMap());

        mTvTime = $(R.id.tv_time);
        mTvDistance = $(R.id.tv_distance);
        mTvDuration = $(R.id.tv_duration);
        mTvPace = $(R.id.tv_pace);
        mTvCost = $(R.id.tv_cost);
        mTvLockNumber = $(R.id.tv_lock_number);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_trip_info;
    }

    public void display(Trip trip) {
        // The start time is shown as stored, after a fixed label, rather than through TimeUtil as
        // in the trip list.
        mTvTime.setText("骑行 "+trip.startTime);
        // Distance goes through NumberUtil.formatDecimal3, while duration and pace use the same
        // formatters as the list rows. A value that is not numeric throws here.
        mTvDistance.setText(NumberUtil.formatDecimal3(Double.parseDouble(trip.distance)));
        mTvDuration.setText(TimeUtil.getFormatHHMMSSBySecond(Integer.parseInt(trip.duration)));
        mTvPace.setText(SportUtil.formatPace(Double.parseDouble(trip.pace)));
        mTvCost.setText(trip.cost);
        mTvLockNumber.setText(trip.lockId);
    }

    public void displayTrace(ArrayList<LatLng> latLngs){
        // An empty trace draws nothing and leaves the map at its zoom-only state. Otherwise the
        // first point is treated as the route's start.
        if(!latLngs.isEmpty()) {
            mapController.position(latLngs.get(0));
            mapController.drawTrace(latLngs);
        }
    }
}
