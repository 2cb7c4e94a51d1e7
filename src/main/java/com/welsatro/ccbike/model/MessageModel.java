/*
 * Fetches the current user's messages from the server by user id on the io scheduler and delivers
 * them to the handler on the main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.Message;
import com.welsatro.ccbike.model.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description:我的消息
 */
public class MessageModel {

    public static void loadMessages(CallbackHandler<Message> handler) {
        RestClient.instance.service.fetchMessages(PreferencesModel.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
