/*
 * Adapts a CompositeDisposable to RxJava 1's Subscription: unsubscribing invokes the task, and
 * isUnsubscribed reports whether it is disposed.
 */
package com.liulishuo.russell.api.rxjava1

import com.liulishuo.russell.internal.CompositeDisposable
import rx.Subscription

internal class DisposableSubscription internal constructor(
	internal val task: CompositeDisposable
) : Subscription {

	override fun isUnsubscribed(): Boolean {
		return this.task.isDisposed
	}

	override fun unsubscribe() {
		this.task.invoke()
	}
}
