/*
 * Wraps a string-result callback in a CancellableCallback. The CompositeDisposable is handed to
 * dispose first, and the callback then registers on it the action that stops delivery.
 */
package com.liulishuo.russell.okhttp3

import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either

import okhttp3.Callback

internal fun ((Either<Throwable, String?>) -> Unit).createCallback(
  dispose: (() -> Unit) -> Unit
): Callback = CompositeDisposable()
  .apply { dispose(this) }
  .let { c -> CancellableCallback(c, this) }
