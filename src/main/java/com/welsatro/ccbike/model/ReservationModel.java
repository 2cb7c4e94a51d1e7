/*
 * Reserves a bike by lock id, fetches the current reservation and cancels one, each time for the
 * user id stored in PreferencesModel. Each call runs on the io scheduler, and the handler receives
 * the result on the main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.Reservation;
import com.welsatro.ccbike.model.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 预约
 */
public class ReservationModel {

    /**
     * 预约自行车
     */
    public static void reserve(String lockId, CallbackHandler<Reservation> handler) {
        // The user id is read at call time; when none is stored, an empty string is sent.
        RestClient.instance.service
                .reserve(PreferencesModel.getUserId(), lockId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    public static void fetchReservation(CallbackHandler<Reservation> handler) {
        RestClient.instance.service
                .fetchReservation(PreferencesModel.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }


    /**
     * 取消预约
     */
    public static void cancelReservation(String reservationId, CallbackHandler<Reservation> handler) {

        // Both the stored user id and the reservation id are sent, so the server gets the owner as
        // well as the reservation.
        RestClient.instance.service
                .cancelReservation(PreferencesModel.getUserId(), reservationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }
}
