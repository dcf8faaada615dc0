/*
 * Connects one callback-based processor run to one Single subscription. The run starts inside
 * subscribe, and each Either outcome becomes exactly one terminal emitter call. The disposer that
 * the run returns is then attached to the emitter.
 */
package com.liulishuo.russell.api.rxjava2

import android.content.Context
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Runs the processor through [RxApi]'s startFresh and forwards its outcome to the emitter;
 * disposing the subscription disposes the running process.
 */
internal class SingleCreator<T, R>(private val api: RxApi,
                                   private val receiver: Processor<in T, out R>,
                                   private val input: T,
                                   private val context: Context
) : SingleOnSubscribe<ProcessorSuccess<R>> {

    override fun subscribe(it: SingleEmitter<ProcessorSuccess<R>>) {
        // with(api) makes the API the implicit receiver, so startFresh resolves against it when
        // called on receiver.
        val dispose = with(api) {
            receiver.startFresh(input, context) { e ->
                when (e) {
                    is Left -> {
                        // A Left carries the failure and a Right carries the ProcessorSuccess.
                        it.onError(e.value)
                    }
                    is Right -> {
                        it.onSuccess(e.value)
                    }
                }
            }
        }
        val dispose1 = DisposeCancellable(dispose)
        // RxJava runs the disposer on disposal and again after onSuccess or onError. If the
        // emitter is already disposed, for example because the callback fired synchronously, the
        // disposer runs at once.
        it.setCancellable(dispose1)
    }

}
