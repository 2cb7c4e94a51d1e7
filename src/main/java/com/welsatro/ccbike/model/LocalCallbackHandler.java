/*
 * Subscriber base for local operations that gives onCompleted an empty body, so subclasses
 * implement only onNext and onError.
 */
package com.welsatro.ccbike.model;

import rx.Subscriber;

/**
 * 本地操作回调
 */
public abstract class LocalCallbackHandler<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }
}
