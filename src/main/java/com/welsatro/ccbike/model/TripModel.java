/*
 * Gives access to trips and their paths: paged trip lists, a single trip and a trip's trace from
 * the server, plus trip locations stored locally through DBManager. Server calls run on the io
 * scheduler with results on the main thread. getAllLocation and removeAll instead call the
 * database directly on the caller's thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.db.DBManager;
import com.welsatro.ccbike.model.rest.RestClient;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TripModel {

    /**
     * 获取行程
     *
     * @param userId 用户唯一标识
     * @param offset 页数
     */
    public static void getTrips(String userId, int offset,
                                CallbackHandler<Trip> handler) {
        // The page size is fixed at 20; unlike getTrip, the user id comes from the caller.
        RestClient.instance.service
                .fetchTrips(userId, offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * 获取指定的行程数据
     */
    public static void getTrip(String tripId, CallbackHandler<Trip> handler) {
        RestClient.instance.service
                .fetchTrip(PreferencesModel.getUserId(), tripId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * 根据行程获取轨迹
     */
    public static void getTraceByTrip(Trip trip, CallbackHandler<Trip.Location> handler) {
        // The trace is looked up by the trip's lock id and order number together with the stored
        // user id.
        RestClient.instance.service
                .fetchTraceByTrip(PreferencesModel.getUserId(), trip.lockId, trip.orderNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }


    public static void saveLocation(MyLocation location) {
        // Only the write runs on the io thread; nothing is emitted and the empty subscriber
        // ignores any result or error, so callers get no confirmation.
        Observable.create(new Observable.OnSubscribe<Trip.Location>() {

            @Override
            public void call(Subscriber<? super Trip.Location> subscriber) {
                DBManager.instance.saveTripLocation(location);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Trip.Location>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Trip.Location location) {
                    }
                });
    }

    public static ArrayList<Trip.Location> getAllLocation() {
        // Runs synchronously on the caller's thread and returns DBManager's list directly.
        return DBManager.instance.getAllTripLocation();
    }


    public static void removeAll() {
        // Also synchronous on the caller's thread, unlike saveLocation, which writes on the io
        // scheduler.
        DBManager.instance.removeAllTripLocation();
    }


}
