/*
 * Shows one trip passed in by the launching intent, then loads its recorded track. onCreate reads
 * the trip from the "data" extra, and onCreateView displays it and starts loadTrack, so the extra
 * must be set before the view is built. On success the fetched trip replaces mTrip and its points
 * are drawn. On error a toast is shown and the original trip stays.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.LocalCallbackHandler;
import com.welsatro.ccbike.model.TraceModel;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.MyTripInfoActivity;

public class MyTripInfoActivityPresenter extends BasePresenter<MyTripInfoActivity> {

    private Trip mTrip;

    @Override
    protected void onCreate(@NonNull MyTripInfoActivity view, Bundle savedState) {
        super.onCreate(view, savedState);
        mTrip = (Trip) view.getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onCreateView(@NonNull MyTripInfoActivity view) {
        super.onCreateView(view);
        view.display(mTrip);
        loadTrack();
    }

    private void loadTrack() {
        getView().showProgress();
        TraceModel.fetchTrack(getView(), mTrip, new LocalCallbackHandler<Trip>() {

            @Override
            public void onNext(Trip trip) {
                getView().dismissProgress();
                mTrip = trip;
                getView().displayTrace(trip.getLatLngs());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().dismissProgress();
                getView().showToast("读取骑行轨迹失败");
            }
        });
    }


}
