/*
 * Sends bike ride and lock operations to the server through RestClient and delivers the results on
 * the Android main thread. Most methods wrap one service call, subscribe the given handler and
 * return a RequestCall wrapping the Subscription. stopBike(tripId, ...) and closeLockSuccess first
 * read the recorded trip points from TripModel, sum the distances between consecutive points and
 * send the points as JSON. They clear the stored points only when the server reports success.
 * uploadPhoto compresses the image before uploading it, and the deprecated unlock talks to a lock
 * server over a raw socket with a hand-built hex frame.
 */
package com.welsatro.ccbike.model;

import android.util.Log;

import com.welsatro.ccbike.library.map.SportUtil;
import com.welsatro.ccbike.model.bean.MyLocation;
import com.welsatro.ccbike.model.bean.Trip;
import com.welsatro.ccbike.model.rest.RestClient;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.JsonUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BikeModel {
    /**
     * Compression runs inside Observable.create, so with subscribeOn(io) it happens off the main
     * thread; an IOException goes to onError and no upload request is made.
     */
    public static void uploadPhoto(final File file, final CallbackHandler<String> handler){
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // The upload sends the file at the path returned by compressImage, not the
                    // original file.
                    String filename = FileUtil.compressImage(file.getPath());
                    subscriber.onNext(new File(filename));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).flatMap(new Func1<File, Observable<ResponseData<String>>>() {
            @Override
            public Observable<ResponseData<String>> call(File file) {
                // The whole file becomes the request body with the multipart/form-data media type.
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);
                return RestClient.instance.service.uploadStopBikeImage(requestFile);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * Ends a trip: the stored points are read on io, converted to a distance and a JSON route, and
     * sent together with the image path and place.
     */
    public static void stopBike(final String tripId, final String imagePath,final String place, final CallbackHandler<Trip> handler){
        Observable.create(new Observable.OnSubscribe<List<Trip.Location>>() {
            @Override
            public void call(Subscriber<? super List<Trip.Location>> subscriber) {
                List<Trip.Location> locations =  TripModel.getAllLocation();
                subscriber.onNext(locations);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<Trip.Location>, Observable<ResponseData<Trip>>>() {
                    @Override
                    public Observable<ResponseData<Trip>> call(List<Trip.Location> locations) {
                        // Distance is the sum over consecutive pairs: with points A, B and C it is
                        // d(A,B) + d(B,C); with zero or one point no pair exists, so it stays 0.
                        double sportDistance = 0;
                        if(locations.size() > 1){
                            for(int i=1;i<locations.size();i++){
                                double singleDistance = SportUtil.calculateDistance(
                                        locations.get(i - 1).getLatLng(), locations.get(i).getLatLng());
                                sportDistance += singleDistance;
                            }
                        }
                        // The full point list is serialized as the route, not only its end points.
                        String routePath = JsonUtil.toJson(locations);
                        String clientId = PreferencesModel.getUserId();
                        JUtil.log("size ="+locations.size() + "    ,path="+ routePath);
                        return RestClient.instance.service.stopBike(clientId,tripId,imagePath,sportDistance,routePath,place);
                    }
                })
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<Trip>>() {
                    @Override
                    public void call(ResponseData<Trip> trip) {
                        if(trip.isSuccess()){
                            TripModel.removeAll();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }

    /**
     * startBike, biking and stopBike(pid, ...) each send the stored user id with the current
     * longitude, latitude and speed; only the service endpoint and the pid argument differ.
     */
    public static RequestCall startBike(MyLocation location, final LocalCallbackHandler<ResponseData<String>> handler) {
        Observable<ResponseData<String>> observable = RestClient.instance.service.startBike(PreferencesModel.getUserId(),
                location.getLongitude(), location.getLatitude(), location.getSpeed());
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }

    public static RequestCall biking(String pid, MyLocation location, final LocalCallbackHandler<ResponseData<String>> handler) {
        Observable<ResponseData<String>> observable = RestClient.instance.service.biking(PreferencesModel.getUserId(), pid,
                location.getLongitude(), location.getLatitude(), location.getSpeed());
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }

    /**
     * Same name as the trip-ending stopBike but a different signature: this overload sends a
     * single location point and does not touch TripModel.
     */
    public static RequestCall stopBike(String pid, MyLocation location, final LocalCallbackHandler<ResponseData<String>> handler) {
        Observable<ResponseData<String>> observable = RestClient.instance.service.stopBike(PreferencesModel.getUserId(), pid,
                location.getLongitude(), location.getLatitude(), location.getSpeed());
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }

    /**
     * Requests the MAC for lockId on behalf of the stored user id.
     */
    public static RequestCall getLockMac(String lockId, final CallbackHandler<String> handler) {
        Observable<ResponseData<String>> observable = RestClient.instance.service.getLockMac(PreferencesModel.getUserId(), lockId);
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }

    /**
     * Takes userId from the caller instead of reading it from preferences.
     */
    public static RequestCall openLockSuccess(String userId,String lockId, final CallbackHandler<HashMap<String,String>> handler) {
        Observable<ResponseData<HashMap<String,String>>> observable = RestClient.instance.service.openLockSuccess(userId, lockId);
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }


    /**
     * Same distance and route upload as stopBike(tripId, ...) but without the image and place, and
     * it returns a RequestCall.
     */
    public static RequestCall closeLockSuccess(final String tripId, final CallbackHandler<Trip> handler){
        Observable<ResponseData<Trip>> observable = Observable.create(new Observable.OnSubscribe<List<Trip.Location>>() {
            @Override
            public void call(Subscriber<? super List<Trip.Location>> subscriber) {
                List<Trip.Location> locations =  TripModel.getAllLocation();
                subscriber.onNext(locations);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<List<Trip.Location>, Observable<ResponseData<Trip>>>() {
            @Override
            public Observable<ResponseData<Trip>> call(List<Trip.Location> locations) {
                double sportDistance = 0;
                if(locations.size() > 1){
                    for(int i=1;i<locations.size();i++){
                        double singleDistance = SportUtil.calculateDistance(
                                locations.get(i - 1).getLatLng(), locations.get(i).getLatLng());
                        sportDistance += singleDistance;
                    }
                }
                String routePath = JsonUtil.toJson(locations);
                String clientId = PreferencesModel.getUserId();
                JUtil.log("size ="+locations.size() + "    ,path="+ routePath);
                return RestClient.instance.service.closeLockSuccess(clientId,tripId,sportDistance,routePath);
            }
        });

        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<Trip>>() {
                    @Override
                    public void call(ResponseData<Trip> trip) {
                        if(trip.isSuccess()){
                            TripModel.removeAll();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
        return new RequestCall(subscription);
    }

    @Deprecated
    public static RequestCall getLockReady(String clientId,String lockId, final CallbackHandler<HashMap<String,String>> handler) {
        Observable<ResponseData<HashMap<String,String>>> observable = RestClient.instance.service.getLockReady(clientId, lockId);
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }


    @Deprecated
    public static RequestCall confirmOpenLock(String userId,String tripId, final CallbackHandler<String> handler) {
        Observable<ResponseData<String>> observable = RestClient.instance.service.confirmOpenLock(userId, tripId);
        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }
    @Deprecated
    public static RequestCall unlock(final String uuid, final String bikeNumber, final CallbackHandler<Object> handler) {
        Observable<ResponseData<Object>> observable = Observable.create(new Observable.OnSubscribe<ResponseData<Object>>() {
            @Override
            public void call(Subscriber<? super ResponseData<Object>> subscriber) {
                Socket socket = null;
                DataOutputStream dos = null;
                DataInputStream dis = null;
                long sTime = System.currentTimeMillis();
                try {
                    String[] server = System.getProperty("ccbike.lockserver", "203.0.113.10:17991").split(":");
                    // A value without a colon makes server[1] throw; like every exception in this
                    // block, it is caught below and reaches onError.
                    socket = new Socket(server[0], Integer.parseInt(server[1]));
                    dos = new DataOutputStream(socket.getOutputStream());
                    dis = new DataInputStream(socket.getInputStream());
                    dos.write(JUtil.hexStringToBytes(buildOpenLockData(bikeNumber,uuid)));
                    dos.flush();

                    // wait for a reply, giving up after 30 seconds
                    int available = 0;
                    // Busy-polls available() until bytes arrive; once more than 30000 ms have
                    // passed since sTime, a TimeoutException is sent to onError.
                    while(available == 0){
                        available = dis.available();
                        if(System.currentTimeMillis() - sTime > 30000) {
                            throw new TimeoutException("开锁超时");
                        }
                    }
                    // The buffer is sized to the count from the first non-zero poll.
                    byte[] response = new byte[available];
                    dis.read(response);
                    Log.i("test","response = "+new String(response));
                    // The reply is parsed into a ResponseData with an Object payload, so the
                    // handler's success and failure routing applies to it.
                    subscriber.onNext(JsonUtil.fromJson2Response(new String(response),Object.class));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }finally {
                    // Closes the streams and the socket only when all three were opened.
                    if(socket != null && dos != null && dis != null) {
                        try {
                            dis.close();
                            dos.close();
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }
                    }
                }
            }
        });

        Subscription s = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(handler);
        return new RequestCall(s);
    }
    // frame: 7e + escaped payload + crc (low byte, high byte) + 7e
    private static String buildOpenLockData(String lockId, String uuid) {
        // The payload joins fixed hex fields with the hex form of lockId and the uuid as given;
        // unlock passes bikeNumber as lockId.
        String dataContent = "0101" + JUtil.lockIdToHex(lockId) + "01f100" + uuid;
        // The CRC below is computed on the string returned by escapeFrame, not on the raw payload.
        dataContent = JUtil.escapeFrame(dataContent);
        StringBuffer buffer = new StringBuffer("7e");
        buffer.append(dataContent);
        int crc = JUtil.CRCccitt(JUtil.hexStringToBytes(dataContent));
        // crc%256 gives the low byte and crc/256 the high byte, two hex digits each: crc 4660
        // (0x1234) gives 52 as "34", then 18 as "12".
        buffer.append(String.format("%02x", crc%256)).
                append(String.format("%02x", crc/256)).append("7e");
        return buffer.toString();
    }
}
