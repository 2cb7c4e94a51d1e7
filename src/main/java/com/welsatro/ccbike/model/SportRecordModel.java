/*
 * Runs sport-record database operations through DBManager on the io scheduler and hands the
 * results to a LocalCallbackHandler on the main thread. Each method wraps one DBManager call in
 * Observable.create, emits a single value and completes. The exception is getSportRecord, which
 * reports a missing record as an error instead of emitting null.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.SportRecord;
import com.welsatro.ccbike.model.db.DBManager;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 运动记录
 */
public class SportRecordModel {

    public static void save(final SportRecord record, LocalCallbackHandler<SportRecord> handler) {
        Observable.create(new Observable.OnSubscribe<SportRecord>() {
            @Override
            public void call(Subscriber<? super SportRecord> subscriber) {
                // The record passed in is emitted as is after saving, so the handler receives the
                // caller's own object.
                DBManager.instance.save(record);
                subscriber.onNext(record);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }

    public static void getAll(LocalCallbackHandler<ArrayList<SportRecord>> handler) {
        Observable.create(new Observable.OnSubscribe<ArrayList<SportRecord>>() {
            @Override
            public void call(Subscriber<? super ArrayList<SportRecord>> subscriber) {
                // The list from DBManager is passed on unchanged, whether or not it is empty.
                ArrayList<SportRecord> records = DBManager.instance.getAllSportRecord();
                subscriber.onNext(records);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }

    public static void getDistanceCount(LocalCallbackHandler<Double> handler) {
        Observable.create(new Observable.OnSubscribe<Double>() {
            @Override
            public void call(Subscriber<? super Double> subscriber) {
                // The total is whatever DBManager sums; it is boxed to Double for the handler.
                double count = DBManager.instance.getSportDistanceCount();
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }

    public static void getSportRecord(final int id, LocalCallbackHandler<SportRecord> handler) {
        Observable.create(new Observable.OnSubscribe<SportRecord>() {
            @Override
            public void call(Subscriber<? super SportRecord> subscriber) {
                SportRecord record = DBManager.instance.getSportRecord(id);
                // A null lookup becomes onError rather than onNext(null), so onNext always
                // receives a record.
                if(record != null) {
                    subscriber.onNext(record);
                    subscriber.onCompleted();
                }else {
                    // A plain Throwable carrying only a message, so handlers have no specific
                    // exception type to match on.
                    subscriber.onError(new Throwable("读取不到指定的对象"));
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }
}
