/*
 * Chains two steps: step1 runs the first API's processor, reports its outcome to prev and passes
 * onCallback a function that runs the Processor it yielded, and step2 runs call with the second
 * input and sends the outcome to onResult. Both steps share prev's disposable set and cancel.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

open class ChainedApi1Impl<A, B, R>(val context: Authenticator,
                                             val prev: GenericApi1Impl<A, Processor<B, R>>) : GenericApiCall<B, R>(), BinaryStepCancelable<A, B>, Cancelable by prev, Authenticator by context, ResultCallback<R> {

  override fun step1(input: A, android: Context) {
    // Only a call that flips prev's flag from false to true goes on, so repeated step1 calls do
    // nothing.
    prev.compareAndSet(false, true)
        .takeIf { it }
        ?.apply {
          // The handle from startFresh joins prev's disposable set, which this class also exposes
          // as its own.
          prev.disposable.addOrRun(prev.processor.startFresh(input, android) {
            val output: Either<Throwable, Processor<B, R>> = it.let {
              when (it) {
                is Left -> it
                is Right -> Right(it.value.result)
              }
            }
            prev.onResult(output)
            // The next step runs the processor produced by the first one.
            onCallback(when (output) {
              is Left -> output
              is Right -> Right(
                  { input: B, android: Context, callback: (Either<Throwable, R>) -> Unit ->
                    output.value.startFresh(input, android) {
                      // A success is unwrapped to its result field, and a Left passes through.
                      callback(it.let {
                        when (it) {
                          is Left -> it
                          is Right -> Right(it.value.result)
                        }
                      })
                    }
                  })
            })
          })
        }
  }

  override val disposable: CompositeDisposable
    get() = prev.disposable

  override fun step2(input: B, android: Context) {
    call(input, android, this::onResult)
  }

  override fun onResult(result: Either<Throwable, R>) {
    super<ResultCallback>.onResult(result)
  }
}
