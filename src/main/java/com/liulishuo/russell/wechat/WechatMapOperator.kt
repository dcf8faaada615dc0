/*
 * Runs next and, on success, replaces its result with transform applied to the authenticator and
 * that result. Errors from next and any exception thrown while mapping reach callback as Left.
 * Nothing is reported once the returned handle is disposed.
 */
package com.liulishuo.russell.wechat

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.wrapValue

/**
 * Maps the success result of [next] with [transform].
 */
internal class WechatMapOperator(private val next:Processor<Any?, Any?>, private val transform:(Authenticator, Any?) -> Any): Processor<Any?, Any?>() {
    override operator fun invoke(prev:ProcessorSuccess<Any?>,
                                 processor:Authenticator, ctx:Context,
                                 callback:(Either<Throwable, ProcessorSuccess<Any?>>) -> Unit):() -> Unit {
        val compositeDisposable = CompositeDisposable()
        // The cancel handle of next joins the composite, so disposing the returned value also
        // cancels next.
        compositeDisposable.addOrRun(next(prev,processor, ctx) { r ->
            if (!compositeDisposable.isDisposed) {
                val attempt = try {
                    val mapped = when (r) {
                        is Right -> Right((r.value as ProcessorSuccess<*>).result)
                        is Left -> r
                    }
                    // Holds a nested Either: Left for a transform exception, or Right wrapping
                    // either next's own error or the mapped value. For example, a throwing
                    // transform reaches the outer catch and ends as Left(e).
                    val transformed = try {
                        Right(when (mapped) {
                            is Right -> Right(transform(processor, mapped.value))
                            is Left -> mapped
                        })
                    } catch (e: Throwable) {
                        Left(e)
                    }
                    when (transformed) {
                        is Left -> throw transformed.value
                        is Right -> Right(transformed.value)
                    }
                } catch (e: Throwable) {
                    Left(e)
                }
                // unwrap the nested result
                val flattened = when (attempt) {
                    is Left -> attempt
                    is Right -> attempt.value
                }
                // Only a Right r can reach the wrapValue branch, since a Left r stays Left through
                // every step.
                callback(when (flattened) {
                    is Left -> flattened
                    is Right -> r.wrapValue(flattened.value)
                })
            }
        })
        return compositeDisposable
    }
}
