/*
 * Fetches red packets from the server, either the list for a user or a single packet by id,
 * running the call on the io scheduler and delivering it to the handler on the main thread.
 */
package com.welsatro.ccbike.model;

import com.welsatro.ccbike.model.bean.Packet;
import com.welsatro.ccbike.model.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 红包
 */
public class PacketModel {
    /**
     * Unlike the reservation and invitation models, the user id comes from the caller rather than
     * from PreferencesModel.
     */
    public static void getPackets(String userId, CallbackHandler<Packet> handler) {
        RestClient.instance.service
                .fetchPackets(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    public static void getPacket(String userId, String packetId, CallbackHandler<Packet> handler) {
        RestClient.instance.service
                .getPacket(userId, packetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }
}
