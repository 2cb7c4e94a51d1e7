/*
 * Static entry points for account actions, each wrapping a RestClient service call or a local step
 * in an RxJava chain that works on an IO thread and hands the result to the caller's handler on
 * the Android main thread. Several chains write results to PreferencesModel in doOnNext, which
 * runs before the handler receives the same item, so the handler can read the stored values. login
 * saves only the user id and token, while the User object that isLogin and getCurrentUser read
 * back is written by register, getCurrentUserInfo, identityRealname and resetPhone.
 * getCurrentUserInfo, verificatePhone and resetPhone read the stored id or user at call time, so
 * they depend on values saved by earlier calls.
 */
package com.welsatro.ccbike.model;

import android.content.Context;

import com.welsatro.ccbike.model.bean.User;
import com.welsatro.ccbike.model.rest.RestClient;
import com.welsatro.ccbike.utils.AESUtil;
import com.welsatro.ccbike.utils.FileUtil;
import com.welsatro.ccbike.utils.JUtil;
import com.welsatro.ccbike.utils.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserModel {
    /**
     * A user counts as logged in exactly when PreferencesModel returns a stored User object; login
     * itself never calls saveUserInfo.
     */
    public static boolean isLogin() {
        return PreferencesModel.getUserInfo() != null;
    }

    public static User getCurrentUser() {
        return PreferencesModel.getUserInfo();
    }

    public static void login(String phone, String code, CallbackHandler<HashMap<String, String>> handler) {
        RestClient.instance.service.verifyPhone(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<HashMap<String, String>>>() {
                    @Override
                    public void call(ResponseData<HashMap<String, String>> responseData) {
                        // Id and token are saved only on a success response; a failure response
                        // still reaches the handler unchanged.
                        if (responseData.isSuccess()) {
                            HashMap<String, String> data = responseData.getFirstData();
                            PreferencesModel.saveUserId(data.get("USERID"));
                            PreferencesModel.saveUserToken(data.get("TOKEN"));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void logout(LocalCallbackHandler<Object> handler) {
        // Clearing runs on an IO thread; the emitted Object carries no data and only tells the
        // handler that clearing has finished.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                PreferencesModel.clearUserInfo();
                subscriber.onNext(new Object());
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void register(final Context context, final String username, final String password, CallbackHandler<User> handler) {
        RestClient.instance.service.register(username, password)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<User>>() {
                    @Override
                    public void call(ResponseData<User> userResponseData) {
                        // Unlike login, this needs both a success flag and non-empty data before
                        // anything is stored.
                        if (userResponseData.isSuccess() && userResponseData.isDataNotEmpty()) {
                            // The password is kept only as the AESUtil output built from the
                            // device id and the password, not as entered.
                            String encryptedPassword = AESUtil.encrypt(JUtil.getDeviceId(context), password);
                            PreferencesModel.saveLoginInfo(username, encryptedPassword);
                            PreferencesModel.saveUserInfo(userResponseData.getFirstData());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void getCurrentUserInfo(CallbackHandler<User> handler) {
        // The id is read once when the method is called, so a later change to the stored id does
        // not affect this request.
        final String userId = PreferencesModel.getUserId();
        RestClient.instance.service.fetchUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<User>>() {
                    @Override
                    public void call(ResponseData<User> userResponseData) {
                        if (userResponseData.isSuccess() && userResponseData.isDataNotEmpty()) {
                            final User user = userResponseData.getFirstData();
                            // Writing the queried id into the fetched User before saving keeps the
                            // stored copy linked to the id that was requested.
                            user.userId = userId;
                            PreferencesModel.saveUserInfo(user);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * Compresses the image first, then uploads the compressed file as multipart/form-data under
     * userId. subscribeOn applies to the whole chain, so compression and upload both run on IO. On
     * IOException the error goes down the stream, so the handler gets it on the main thread.
     */
    public static void uploadIdCard(final String userId, final File file,
            final CallbackHandler<String> handler) {
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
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
                // This file parameter shadows the outer one, so the body wraps the compressed copy
                // emitted above, not the original image.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                return RestClient.instance.service.uploadIdCard(userId, requestFile);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void identityRealname(final User user, CallbackHandler<User> handler) {
        // The whole User is flattened to a map by JsonUtil to form the request.
        RestClient.instance.service.identityRealname(JsonUtil.toMap(user))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<User>>() {
                    @Override
                    public void call(ResponseData<User> userResponseData) {
                        if (userResponseData.isSuccess()) {
                            // On success the caller's own User object is changed and then saved,
                            // so the caller sees the new state too; the response's data is not
                            // used.
                            user.asRealNameDoing();
                            PreferencesModel.saveUserInfo(user);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void verificatePhone(String phone, String code, CallbackHandler<String> handler) {
        // Nothing is stored locally here; the server's reply goes straight to the handler.
        final String userId = PreferencesModel.getUserId();
        RestClient.instance.service.verificatePhone(userId, phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void resetPhone(final String phone, String code, String token, CallbackHandler<String> handler) {
        // A stored user is required: with none, user.userId throws before any request is made.
        final User user = UserModel.getCurrentUser();
        RestClient.instance.service.resetPhone(user.userId, phone, code, token)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseData<String>>() {
                    @Override
                    public void call(ResponseData<String> userResponseData) {
                        if (userResponseData.isSuccess()) {
                            // The new phone becomes the stored user name only after the server
                            // accepts the change.
                            user.userName = phone;
                            PreferencesModel.saveUserInfo(user);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * Same compress-then-upload flow as uploadIdCard, but the request carries no user id.
     */
    public static void uploadWorkImage(final File file, final CallbackHandler<String> handler) {
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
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
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                return RestClient.instance.service.uploadWorkImage(requestFile);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * Passes the arguments straight to the service with no local storage; the handler receives the
     * raw response.
     */
    public static void identifyWork(final String userId, String type, String image, CallbackHandler<Object> handler) {
        RestClient.instance.service.identifyWork(userId, type, image)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }
}
