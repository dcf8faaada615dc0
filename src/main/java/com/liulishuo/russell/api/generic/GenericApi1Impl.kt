/*
 * Starts a processor once for an input and hands on its outcome, either to onResult or to a
 * supplied callback. A success is unwrapped to its result field, and a failure passes through
 * unchanged. The inherited atomic flag lets only the first start proceed. The composite disposable
 * collects the started work so that cancel can dispose of it.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import java.util.concurrent.atomic.AtomicBoolean

open class GenericApi1Impl<A, R>(
    val context: Authenticator,
    processor: Processor<in A, out R>
) : AtomicBoolean(false), StepCancelable<A>,
    Authenticator by context,
    ResultCallback<R> {

    val processor: Processor<A, R> = processor

    val disposable = CompositeDisposable()

    override fun cancel() = disposable()

    override fun step1(input: A, android: Context) {
        // Both step1 overloads share this flag, so once either has started, later calls to either
        // do nothing.
        if (compareAndSet(false, true)) {
            val p = processor.startFresh(input, android) {
                onResult(
                    when (it) {
                        is Right -> Right(it.value.result)
                        is Left -> it
                    }
                )
            }
            disposable.addOrRun(p)
        }
    }

    fun step1(input: A, android: Context, callback: (Either<Throwable, R>) -> Unit) {
        if (compareAndSet(false, true)) {
            val p = processor.startFresh(input, android) {
                callback.invoke(
                    when (it) {
                        is Right -> Right(it.value.result)
                        is Left -> it
                    }
                )
            }
        disposable.addOrRun(p)
        }
    }
}
