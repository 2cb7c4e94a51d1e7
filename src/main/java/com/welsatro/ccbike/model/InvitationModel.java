/*
 * Fetches the current user's invitation, reading the user id from PreferencesModel and returning
 * the server response to the handler on the main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.Invitation;
import com.welsatro.ccbike.model.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邀请
 */
public class InvitationModel {

    /**
     * 获取邀请
     */
    public static void getInvitation(CallbackHandler<Invitation> handler) {

        // If no user id is stored, getUserId returns an empty string and that is what gets sent.
        RestClient.instance.service
                .fetchInvitation(PreferencesModel.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);

    }
}
