/*
 * Requests the work types for a user through the REST service on an IO thread and delivers the
 * response to the handler on the Android main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.WorkType;
import com.welsatro.ccbike.model.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkTypeModel {
    public static void fetchWorkType(String userId, CallbackHandler<WorkType> handler) {
        RestClient.instance.service.fetchWorkType(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
