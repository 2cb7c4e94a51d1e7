/*
 * Serves region data from the local city table, filling it from assets/regions.json the first time
 * a query finds it empty. Both list queries run in an Observable on the io scheduler, call
 * loadIfEmpty first, then emit one list and complete to the given handler on the main thread.
 * loadIfEmpty is synchronized, so concurrent first queries import the file once. getCityById reads
 * the table directly on the calling thread and does not trigger the import.
 */
package com.welsatro.ccbike.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsatro.ccbike.CCBikeApplication;
import com.welsatro.ccbike.model.bean.City;
import com.welsatro.ccbike.model.db.DBManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:地区数据，首次使用时从 assets/regions.json 导入城市表
 */
public class CityModel {
    /**
     * 顶级地区（国家）的 parent_id
     */
    private static final String ROOT_ID = "0";
    /**
     * region_type：0 国家，1 省，2 市，3 区县
     */
    private static final String TYPE_CITY = "2";

    /**
     * parent 为 null 时查询顶级地区；先 onNext 再 onCompleted，都在主线程
     */
    public static void getByParent(final City parent, LocalCallbackHandler<List<City>> handler) {
        Observable.create(new Observable.OnSubscribe<List<City>>() {
            @Override
            public void call(Subscriber<? super List<City>> subscriber) {
                loadIfEmpty();
                // The parent's regionId is the lookup key, or ROOT_ID when there is no parent,
                // giving the top-level regions.
                subscriber.onNext(DBManager.instance.queryCity(parent == null ? ROOT_ID : parent.regionId));
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);
    }

    public static City getCityById(String regionId) {
        return DBManager.instance.queryCityByRegion(regionId);
    }

    /**
     * 所有城市，按拼音排序
     */
    public static void getCities(LocalCallbackHandler<List<City>> handler) {
        Observable.create(new Observable.OnSubscribe<List<City>>() {
            @Override
            public void call(Subscriber<? super List<City>> subscriber) {
                loadIfEmpty();
                // Only region_type 2 rows, i.e. cities, not provinces or districts.
                List<City> cities = DBManager.instance.queryCityByType(TYPE_CITY);
                // Sorting runs on the io thread; compareToIgnoreCase puts "baoding" before
                // "Beijing" regardless of case.
                Collections.sort(cities, new Comparator<City>() {
                    @Override
                    public int compare(City a, City b) {
                        return a.getPinyin().compareToIgnoreCase(b.getPinyin());
                    }
                });
                subscriber.onNext(cities);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);
    }

    private static synchronized void loadIfEmpty() {
        // Any existing rows skip the import, so the asset is read at most once per empty table.
        if (!DBManager.instance.isEmptyCity()) {
            return;
        }
        try (Reader reader = new InputStreamReader(
                CCBikeApplication.getInstance().getAssets().open("regions.json"), "UTF-8")) {
            List<City> cities = new Gson().fromJson(reader, new TypeToken<List<City>>() {
            }.getType());
            // Saving inside the same lock means a second caller waiting here then sees a filled
            // table and returns.
            DBManager.instance.save(cities);
        } catch (IOException e) {
            // An unreadable asset becomes an unchecked exception thrown inside the Observable's
            // subscribe call.
            throw new RuntimeException(e);
        }
    }
}
