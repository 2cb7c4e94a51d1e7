/*
 * Ties a riding screen's lifecycle to a ride timer and location updates. Once the view exists, a
 * TimerView bound to the view's time text and a PositionManager are both started, and onDestroy
 * stops both.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.library.map.LocationListener;
import com.welsatro.ccbike.library.map.PositionManager;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.BikingActivity;
import com.welsatro.ccbike.widget.TimerView;

@Deprecated
public class BikingActivityPresenter extends BasePresenter<BikingActivity>{
    private TimerView mTimerView;
    private Trip mTrip;
    private PositionManager mPositionHelper;

    @Override
    protected void onCreate(@NonNull BikingActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
    }

    @Override
    protected void onCreateView(@NonNull BikingActivity view) {
        super.onCreateView(view);
        mTimerView = new TimerView(view.mTvTime);
        mTimerView.start();
        mPositionHelper = new PositionManager(view, mLocationListener);
        mPositionHelper.start();
    }

    @Override
    protected void onDestroy() {
        // Relies on onCreateView having run first, because both fields are assigned only there.
        super.onDestroy();
        mTimerView.stop();
        mPositionHelper.stop();
    }


    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onReceiveLocation(@NonNull MyLocation myLocation) {

        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };
}
