/*
 * Bridges a Processor's callback-based startFresh to an RxJava 1 Single. Every subscription starts
 * a new run and registers that run's task, so unsubscribing invokes it.
 */
package com.liulishuo.russell.api.rxjava1

import android.content.Context
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import rx.Single
import rx.SingleSubscriber

/**
 * 将startFresh的回调转为Single，取消订阅时释放任务
 */
internal class SingleOnSubscribe<A, B>(
	private val client: RxAuthClient,
	private val operation: Processor<A, B>,
	private val input: A,
	private val context: Context
) : Single.OnSubscribe<ProcessorSuccess<B>> {

	override fun call(subscriber: SingleSubscriber<in ProcessorSuccess<B>>) {
		val task = CompositeDisposable()
		task.addOrRun(
			with(client) {
				// with(client) provides the receiver scope for the startFresh call. A Left result
				// goes to onError and a Right result goes to onSuccess.
				operation.startFresh(input, context) {
					when (it) {
						is Left -> subscriber.onError(it.value)
						is Right -> subscriber.onSuccess(it.value)
					}
				}
			}
		)
		// This is added after the start, so a later unsubscribe invokes the task.
		subscriber.add(DisposableSubscription(task))
	}
}
