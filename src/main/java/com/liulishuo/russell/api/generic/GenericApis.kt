/*
 * Builds generic API objects from nested Processor chains, with one stage per nesting level.
 * genericApi1 wraps a single Processor and forwards its result to an optional listener.
 * genericApi2 through genericApi5 each wrap the object built by the next lower function. They pass
 * the same Authenticator and the earlier listeners down, give the last listener to the new outer
 * object, and call disposeAll on it before returning it. bindProcess adapts a Processor into the
 * step-function shape that GenericApiCall runs from a Right.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

fun <A, R> Processor<A, R>.genericApi1(
    context: Authenticator,
    callback: ((Either<Throwable, R>) -> Unit)? = null
): GenericApi1Impl<A, R> =
    object : GenericApi1Impl<A, R>(context, this) {
        // With no callback given, the result is dropped.
        override fun onResult(result: Either<Throwable, R>) {
            callback?.invoke(result)
        }
    }

fun Authenticator.toApi(): GenericApi {
    return DelegatingApi(this)
}

/**
 * Each call of the returned function starts the Processor afresh and returns the Disposable from
 * startFresh.
 */
fun <A, R> Authenticator.bindProcess(
    Process: Processor<A, R>
): (A, Context, (Either<Throwable, R>) -> Unit) -> Disposable = { input, android, callback ->
    Process.startFresh(input, android) { result ->
        val nextResult: Either<Throwable, R> = when (result) {
            is Left ->
                result
            is Right ->
                Right(result.value.result)
        }
        // A Left passes through unchanged, while a Right is unwrapped to its result field, so the
        // caller receives R rather than the wrapper.
        callback(nextResult)
    }
}

/**
 * l1 goes to the inner genericApi1 object, whose result type is Processor<B, R>, and l2, typed for
 * the final R, goes to ErrorSafeCallback alongside it.
 */
fun <A, B, R> Processor<A, Processor<B, R>>.genericApi2(
    context: Authenticator,
    l1: ((Either<Throwable, Processor<B, R>>) -> Unit)? = null,
    l2: ((Either<Throwable, R>) -> Unit)? = null
): ChainedApi1Impl<A, B, R> =
    ErrorSafeCallback(
        this,
        l2,
        context,
        l1,
        context,
        genericApi1(context, l1)
    ).apply { disposeAll() }

/**
 * The same recursion one level up: genericApi3(ctx, l1, l2, l3) calls genericApi2(ctx, l1, l2),
 * which calls genericApi1(ctx, l1), so each listener ends at the level whose result type it
 * matches.
 */
fun <A, B, C, R> Processor<A, Processor<B, Processor<C, R>>>.genericApi3(
    context: Authenticator,
    l1: ((Either<Throwable, Processor<B, Processor<C, R>>>) -> Unit)? = null,
    l2: ((Either<Throwable, Processor<C, R>>) -> Unit)? = null,
    l3: ((Either<Throwable, R>) -> Unit)? = null
): ChainedApi2Impl<A, B, C, R> =
    FallbackCallback(
        this,
        l3,
        context,
        l1,
        l2,
        context,
        genericApi2(context, l1, l2)
    ).apply { disposeAll() }

fun <A, B, C, D, R> Processor<A, Processor<B, Processor<C, Processor<D, R>>>>.genericApi4(
    context: Authenticator,
    l1: ((Either<Throwable, Processor<B, Processor<C, Processor<D, R>>>>) -> Unit)? = null,
    l2: ((Either<Throwable, Processor<C, Processor<D, R>>>) -> Unit)? = null,
    l3: ((Either<Throwable, Processor<D, R>>) -> Unit)? = null,
    l4: ((Either<Throwable, R>) -> Unit)? = null
): PrimaryStage<A, B, C, D, R> =
    SecondFallbackCallback(
        this,
        l4,
        context,
        l1,
        l2,
        l3,
        context,
        genericApi3(context, l1, l2, l3)
    ).apply { disposeAll() }

/**
 * At five levels the chain is ThirdFallbackCallback over SecondFallbackCallback over
 * FallbackCallback over ErrorSafeCallback over the genericApi1 object.
 */
fun <A, B, C, D, E, R> Processor<A, Processor<B, Processor<C, Processor<D, Processor<E, R>>>>>.genericApi5(
    context: Authenticator,
    l1: ((Either<Throwable, Processor<B, Processor<C, Processor<D, Processor<E, R>>>>>) -> Unit)? = null,
    l2: ((Either<Throwable, Processor<C, Processor<D, Processor<E, R>>>>) -> Unit)? = null,
    l3: ((Either<Throwable, Processor<D, Processor<E, R>>>) -> Unit)? = null,
    l4: ((Either<Throwable, Processor<E, R>>) -> Unit)? = null,
    l5: ((Either<Throwable, R>) -> Unit)? = null
): SecondaryStage<A, B, C, D, E, R> =
    ThirdFallbackCallback(
        this,
        l5,
        context,
        l1,
        l2,
        l3,
        l4,
        context,
        genericApi4(context, l1, l2, l3, l4)
    ).apply { disposeAll() }
