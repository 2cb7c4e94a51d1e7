/*
 * Reserves a single bike whose number is passed to the screen. The number is shown when the view
 * is created, and the reservation result or error is reported back to the activity.
 */
package com.welsatro.ccbike.presenter.activityPresenter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.welsatro.ccbike.model.CallbackHandler;
import com.welsatro.ccbike.model.ReservationModel;
import com.welsatro.ccbike.model.ResponseData;
import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.presenter.BasePresenter;
import com.welsatro.ccbike.view.activity.ReservationActivity;

public class ReservationActivityPresenter extends BasePresenter<ReservationActivity> {

    private String bikeNumber;

    @Override
    protected void onCreate(@NonNull ReservationActivity view, Bundle savedInstanceState) {
        super.onCreate(view, savedInstanceState);
        // The number is read from the "data" intent extra in onCreate, which runs before
        // onCreateView displays it.
        bikeNumber = view.getIntent().getStringExtra("data");
    }

    @Override
    protected void onCreateView(@NonNull ReservationActivity view) {
        super.onCreateView(view);
        view.display(bikeNumber);
    }

    public void reserve() {
        // No progress indicator is shown. Success passes the first Reservation in the response,
        // and a network error is reported with a fixed message.
        ReservationModel.reserve(bikeNumber, new CallbackHandler<Reservation>() {
            @Override
            public void onSuccess(ResponseData<Reservation> response) {
                getView().reserveSuccess(response.getFirstData());
            }

            @Override
            public void onFailure(int code, String error) {
                getView().reserveFailure(error);
            }

            @Override
            public void onError(Throwable e) {
                getView().reserveFailure("网络异常");
            }
        });
    }
}
