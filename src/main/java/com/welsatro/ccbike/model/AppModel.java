/*
 * Handles app self-update: it asks the server about updates, downloads the APK to a fixed file
 * under the SD card's ccbike folder, and stores the downloaded version name in preferences.
 * hasDownloadLastAppFile compares against that stored name so a version already on disk can be
 * reused. Requests run on the io scheduler and results reach handlers on the Android main thread,
 * while the download writes its file on io before switching threads. A network check keyed by the
 * stored user id is also provided.
 */
package com.welsatro.ccbike.model;

import android.text.TextUtils;

import com.welsatro.ccbike.model.rest.RestClient;
import com.welsatro.ccbike.utils.FileUtil;

import java.io.File;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AppModel {
    /**
     * Both the directory and the file name are fixed, so each download overwrites the previous
     * APK.
     */
    private static String filePath = FileUtil.getSDCardPath()+"/ccbike";
    private static String fileName = "ccbike.apk";


    public static void checkAppUpdate(CallbackHandler<String> handler){
        RestClient.instance.service.checkAppUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * True only when the stored version name equals lastVersionName and the file exists; for
     * example, stored "1.2" against a requested "1.3" returns false without looking at the file.
     */
    public static boolean hasDownloadLastAppFile(String lastVersionName) {
        String versionName = PreferencesModel.getLastAppVersionName();
        if (TextUtils.equals(lastVersionName,versionName)) {
            File appFile = FileUtil.createFile(filePath,fileName);
            return appFile.exists();
        } else {
            return false;
        }
    }

    public static String getLastAppFilePath() {
        return filePath + "/" + fileName;
    }

    public static void downloadAppFile(final String lastVersionName, final LocalCallbackHandler<String> handler) {
        RestClient.instance.service.downloadApp()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The write runs here on io, before observeOn moves to the main thread; a
                        // body reporting contentLength 0 is not written, but -1 (unknown length)
                        // is.
                        if(responseBody != null && responseBody.contentLength() != 0){
                            File file = FileUtil.createFile(filePath,fileName);
                            FileUtil.save(responseBody.byteStream(),file);
                            responseBody.close();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                        handler.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.onError(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The version name is saved only after the write step has run, and it is
                        // the value hasDownloadLastAppFile later compares against.
                        PreferencesModel.saveLastAppVersionName(lastVersionName);
                        handler.onNext(filePath + "/" + fileName);
                    }
                });
    }

    public static void checkNetwork(CallbackHandler<Object> handler) {
        RestClient.instance.service.checkNetwork(PreferencesModel.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
