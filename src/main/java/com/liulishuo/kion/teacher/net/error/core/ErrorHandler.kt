package com.liulishuo.kion.teacher.net.error.core

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Error handling applied to a stream with compose: an error goes to onErrorResumeNext, whose
 * stream replaces the failed one, and an error that still comes out of it goes to onError.
 */
class ErrorHandler<T>(
    private val onErrorResumeNext: (Throwable) -> Observable<T>,
    private val onError: (Throwable) -> Unit
) : ObservableTransformer<T, T>, SingleTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> =
        upstream.onErrorResumeNext(Function<Throwable, Observable<T>> { onErrorResumeNext(it) })
            .doOnError(Consumer { onError(it) })

    override fun apply(upstream: Single<T>): SingleSource<T> =
        upstream.onErrorResumeNext(Function<Throwable, Single<T>> { onErrorResumeNext(it).singleOrError() })
            .doOnError(Consumer { onError(it) })
}
