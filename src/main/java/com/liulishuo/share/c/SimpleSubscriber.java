/*
 * No-op RxJava Subscriber to extend; unless onError is overridden, errors are swallowed.
 */
package com.liulishuo.share.c;

import rx.Subscriber;

public class SimpleSubscriber<T> extends Subscriber<T>{
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(T t) {
    }
}
