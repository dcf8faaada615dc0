/*
 * Exposes an Authenticator's processor runs as RxJava Singles. The Geetest variants bundle the
 * activity, the binding and the input into a WithGeetest context, and pass the activity on as the
 * Android context. toSingle builds on toResultSingle, which leaves the actual run to SingleCreator
 * and starts it only on subscription.
 */
package com.liulishuo.russell.api.rxjava2

import android.app.Activity
import android.content.Context
import com.geetest.sdk.Bind.GT3GeetestUtilsBind
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.WithGeetest
import io.reactivex.Single

interface RxApi : Authenticator {
    fun <A, B> toResultSingleWithGeetest(
            processor: Processor<in WithGeetest<A>, out B>,
            activity: Activity,
            gt3Bind: GT3GeetestUtilsBind,
            input: A
    ): Single<ProcessorSuccess<B>> {
        val ctx = WithGeetest(activity, gt3Bind, input)
        return toResultSingle(processor, ctx, activity)
    }
    fun <A, B> toSingleWithGeetest(
            processor: Processor<in WithGeetest<A>, out B>,
            activity: Activity,
            gt3Bind: GT3GeetestUtilsBind,
            input: A
    ): Single<B> {
        val ctx = WithGeetest(activity, gt3Bind, input)
        return toSingle(processor, ctx, activity)
    }
    fun <A, B> toResultSingle(
            processor: Processor<in A, out B>,
            input: A,
            android: Context
    ): Single<ProcessorSuccess<B>> {
        // Nothing runs until subscription, and each subscriber starts its own run, with this API
        // passed along for startFresh.
        return Single.create(SingleCreator(this, processor, input, android))
    }
    fun <A, B> toSingle(
            processor: Processor<in A, out B>,
            input: A,
            android: Context
    ): Single<B> {
        // Keeps only the result from each success; errors pass through map unchanged.
        return toResultSingle(processor, input, android).map(ResultExtractor<B>())
    }
}
