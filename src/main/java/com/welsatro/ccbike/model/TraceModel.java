/*
 * Uses the Baidu trace service through LBSTraceClient for two jobs: finding usable bikes around a
 * point and loading a trip's recorded ride path. fetchAroundBikes issues an around-search and
 * retries failed responses. It converts each entity into a Bike from its custom columns and keeps
 * only available bikes. fetchTrack asks for the processed history between the trip's start and end
 * times, then writes the distance and the non-zero points, converted to map coordinates, back into
 * the same Trip object. SDK callbacks feed Rx subscribers, and results reach the
 * LocalCallbackHandler on the main thread.
 */
package com.welsatro.ccbike.model;

import android.content.Context;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.AroundSearchRequest;
import com.baidu.trace.api.entity.AroundSearchResponse;
import com.baidu.trace.api.entity.EntityInfo;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.welsatro.ccbike.library.map.MapUtil;
import com.welsatro.ccbike.model.bean.Bike;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 周边自行车与历史轨迹
 */
public class TraceModel {

    /**
     * Search radius passed to each around-search request.
     */
    private final static double RADIUS = 300;
    // 百度鹰眼轨迹服务 ID
    private final static long SERVICE_ID = 0L;
    /**
     * 查找周边自行车
     */
    public static void fetchAroundBikes(final Context context, final double latitude, final double longitude, LocalCallbackHandler<List<Bike>> handler) {
        Observable.create(new Observable.OnSubscribe<List<Bike>>() {
            @Override
            public void call(final Subscriber<? super List<Bike>> subscriber) {
                // A new client is built for each subscription.
                final LBSTraceClient client = new LBSTraceClient(context);
                // The same request object is reused by every retry below.
                final AroundSearchRequest aroundRequest =
                        new AroundSearchRequest(1, SERVICE_ID,
                                new LatLng(latitude, longitude), RADIUS, CoordType.bd09ll, null,
                                CoordType.bd09ll, 1, 1000);

                final OnEntityListener entityListener = new OnEntityListener() {
                    // Retries of this search alone; each search has its own listener.
                    private int requestAroundCount = 0;

                    @Override
                    public void onAroundSearchCallback(AroundSearchResponse aroundSearchResponse) {
                        JUtil.log("结果=" + aroundSearchResponse.toString());
                        // Status 0 means success; the entities are converted and then filtered
                        // before a single emission.
                        if (aroundSearchResponse.getStatus() == 0) {
                            requestAroundCount = 0;
                            subscriber.onNext(filter(converter(aroundSearchResponse.getEntities())));
                            subscriber.onCompleted();
                        } else if (requestAroundCount < 5) {
                            // 失败时重试，最多 5 次
                            client.aroundSearchEntity(aroundRequest, this);
                            // The count rises after each resend, and the check allows five
                            // retries, so up to six searches run: failures at counts 0 through 4
                            // resend, and the failure seen at count 5 goes to onError.
                            requestAroundCount++;
                        } else {
                            requestAroundCount = 0;
                            // The error carries no message, so handlers cannot tell why the search
                            // failed.
                            subscriber.onError(new Exception());
                        }
                    }
                };
                // No subscribeOn is set, so this request starts on whatever thread subscribes;
                // only delivery moves to the main thread.
                client.aroundSearchEntity(aroundRequest, entityListener);  // 网络请求
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }

    /**
     * Null or empty input gives an empty list.
     */
    private static List<Bike> converter(List<EntityInfo> bikes) {
        ArrayList<Bike> bikeList = new ArrayList<>();
        if (bikes != null && bikes.size() > 0) {
            for (EntityInfo entityInfo : bikes) {
                String name = entityInfo.getEntityName();
                String describe = entityInfo.getEntityDesc();
                // Each custom column is cast to String; a column the entity lacks yields null,
                // which is passed on to Bike.
                String packet = (String) entityInfo.getColumns().get("bike_packet");
                String riding = (String) entityInfo.getColumns().get("bike_riding");
                String status = (String) entityInfo.getColumns().get("bike_status");
                String reserve = (String) entityInfo.getColumns().get("bike_reserve");
                LatLng location = entityInfo.getLatestLocation().getLocation();

                double distance = entityInfo.getLatestLocation().getDistance();
                // The Bike constructor takes longitude before latitude.
                Bike bike = new Bike(name, describe, location.longitude, location.latitude, riding, packet, status, reserve, distance);

                bikeList.add(bike);
            }
        }
        return bikeList;
    }

    /**
     * Keeps only bikes whose isAvailable returns true, in their original order.
     */
    private static List<Bike> filter(List<Bike> bikes) {
        ArrayList<Bike> bikeList = new ArrayList<>();
        if (bikes != null) {
            for (Bike bike : bikes) {
                if (bike.isAvailable()) {
                    bikeList.add(bike);
                }
            }
        }
        return bikeList;
    }


    /***
     * 查询历史轨迹
     */
    public static void fetchTrack(final Context context, final Trip trip, LocalCallbackHandler<Trip> handler) {

        // In RxJava the subscribeOn nearest the source decides where this block runs, and here
        // that is mainThread.
        Observable.create(new Observable.OnSubscribe<HistoryTrackResponse>() {
            @Override
            public void call(final Subscriber<? super HistoryTrackResponse> subscriber) {
                LBSTraceClient client = new LBSTraceClient(context);
                // The trip's lock id names the entity whose track is queried.
                HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(2, SERVICE_ID, trip.lockId);

                // Trip time strings become epoch seconds by dividing milliseconds by 1000, e.g.
                // 1500000000123 ms becomes 1500000000 s; the integer division drops the
                // milliseconds.
                historyTrackRequest.setStartTime(TimeUtil.string2Date(trip.startTime).getTime() / 1000L);
                historyTrackRequest.setEndTime(TimeUtil.string2Date(trip.endTime).getTime() / 1000L);

                // Processed output uses the denoise, thinning and riding settings from getProcess.
                historyTrackRequest.setProcessed(true);
                ProcessOption processOption = getProcess();
                historyTrackRequest.setProcessOption(processOption);

                // Gaps are filled for riding, and points come back in ascending order.
                historyTrackRequest.setSupplementMode(SupplementMode.riding);
                historyTrackRequest.setSortType(SortType.asc);

                historyTrackRequest.setCoordTypeOutput(CoordType.bd09ll);
                historyTrackRequest.setPageIndex(1);
                // Only page 1 is requested, so a trip yields at most 5000 points.
                historyTrackRequest.setPageSize(5000);

                // 查询历史轨迹
                client.queryHistoryTrack(historyTrackRequest, new OnTrackListener() {

                    @Override
                    public void onHistoryTrackCallback(HistoryTrackResponse response) {

                        // 历史轨迹回调
                        if (response.getStatus() == 0) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            // The SDK's message is wrapped in an Error for the handler.
                            subscriber.onError(new Error(response.getMessage()));
                        }
                    }
                });
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())

        .flatMap(new Func1<HistoryTrackResponse, Observable<Trip>>() {
            @Override
            public Observable<Trip> call(final HistoryTrackResponse response) {
                return Observable.create(new Observable.OnSubscribe<Trip>() {
                    @Override
                    public void call(Subscriber<? super Trip> subscriber) {

                        JUtil.log("路径大小=" + response.getTotal());

                        // Status is checked again here; only a successful response updates the
                        // trip.
                        if (response.getStatus() == 0) {
                            double distance = response.getDistance();
                            // The caller's Trip is changed in place, and that same object is
                            // emitted below.
                            trip.setDistance(distance);// 设置距离

                            ArrayList<com.baidu.mapapi.model.LatLng> latlngList = new ArrayList<>();

                            for (TrackPoint trackPoint : response.getTrackPoints()) {
                                LatLng latLng = trackPoint.getLocation();
                                // Points at the zero coordinate are skipped, so the list can be
                                // shorter than the response's point count.
                                if (!MapUtil.isZeroPoint(latLng.getLatitude(), latLng.getLongitude()))
                                    latlngList.add(MapUtil.convertTrace2Map(latLng));
                            }

                            trip.setLatLngs(latlngList);
                            subscriber.onNext(trip);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Error(response.getMessage()));
                        }
                    }
                });
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }

    /**
     * Builds the processing settings: denoising and thinning on, a radius threshold of 100 and
     * riding transport mode.
     */
    private static ProcessOption getProcess() {
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(true);
        processOption.setNeedVacuate(true);
        processOption.setRadiusThreshold(100);
        processOption.setTransportMode(TransportMode.riding);
        return processOption;
    }
}
