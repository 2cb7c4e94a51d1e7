/*
 * Holds an Rx Subscription so callers can cancel a pending request without touching Rx types.
 */
package com.welsatro.ccbike.model;

import rx.Subscription;

/**
 *  rx 订阅 包装类
 */
public class RequestCall {
    private Subscription subscription;

    public RequestCall(Subscription subscription) {
        this.subscription = subscription;
    }

    // 取消订阅
    public void cancle() {
        // Because of the null and isUnsubscribed checks, repeated calls, or a call on a null
        // subscription, do nothing.
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
