/*
 * Backs Cancelable with a CompositeDisposable it owns; cancel invokes that disposable as a
 * function.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.internal.CompositeDisposable

internal class CancelableDisposable : Cancelable {

  val disposable: CompositeDisposable = CompositeDisposable()

  override fun cancel() = disposable()

}
