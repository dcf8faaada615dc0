package com.liulishuo.russell.api.generic

import com.liulishuo.russell.internal.CompositeDisposable

interface Cancelable {
  fun cancel()

  /**
   * block runs once, before create returns, so its disposables are registered before any caller
   * can cancel.
   */
  companion object {
    /** Hands [block] the disposable that backs the returned cancelable. */
    fun create(block: (CompositeDisposable) -> Unit): Cancelable =
      CancelableDisposable().also { block(it.disposable) }
  }

}
