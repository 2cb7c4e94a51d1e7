/*
 * Sends feedback reports and feedback photos to the server through RestClient, doing the work on
 * the io scheduler and delivering results to the caller's handler on the Android main thread.
 * uploadPhoto chains two steps: it compresses the chosen image first, then uploads the compressed
 * copy, so the upload starts only once compression has produced a file.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.Feedback;
import com.welsatro.ccbike.model.rest.RestClient;
import com.welsatro.ccbike.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 反馈和投诉
 */
public class FeedbackModel {

    /**
     * 无法开锁反馈
     */
    public static void feedbackCannotLock(Feedback feedback, CallbackHandler<Object> handler) {
        // The Feedback fields are passed by position, so their order must match the service
        // method's parameter order.
        RestClient.instance.service.feedback(feedback.userId, feedback.lockId, feedback.type, feedback.image,
                feedback.longitude, feedback.latitude, feedback.remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * 上传图片
     */
    public static void uploadPhoto(final File file, final CallbackHandler<String> handler) {
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // Compression runs inside create, which sits upstream of subscribeOn(io), so
                    // it happens off the main thread; the upload uses the returned path, not the
                    // original file.
                    String newPath = FileUtil.compressImage(file.getPath());
                    subscriber.onNext(new File(newPath));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On IOException the chain ends here with onError, flatMap never runs and no
                    // upload request is made.
                    subscriber.onError(e);
                }
            }
        }).flatMap(new Func1<File, Observable<ResponseData<String>>>() {
            @Override
            public Observable<ResponseData<String>> call(File file) {
                // This parameter shadows the outer file and is the compressed copy emitted above.
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                return RestClient.instance.service.uploadFeedbackImage(reqFile);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(handler);

    }
}
