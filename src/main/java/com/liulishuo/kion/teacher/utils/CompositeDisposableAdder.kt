/*
 * Adapts a CompositeDisposable into an RxJava Consumer, so passing it to doOnSubscribe registers
 * each new subscription for bulk disposal.
 */
package com.liulishuo.kion.teacher.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * desc   :  添加订阅到 compositeDisposable, 统一管理
 */
internal class CompositeDisposableAdder constructor(private val compositeDisposable : CompositeDisposable)
    : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        compositeDisposable.add(t)
    }
}
