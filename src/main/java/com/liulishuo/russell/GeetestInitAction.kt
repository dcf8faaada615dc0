/*
 * Serves as the teardown that InitGeetest registers with its CompositeDisposable: invoking it
 * cancels every pending task on the bind object, then calls gt3TestFinish on the main thread.
 */
package com.liulishuo.russell

import android.content.Context
import android.os.Looper
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either

internal class GeetestInitAction(
  private val disposable: CompositeDisposable,
  private val companion: InitGeetest.Companion,
  val input: InitGeetest,
  private val callback: (Either<Throwable, InitGeetest.Response>) -> Unit,
  private val android: Context
) : () -> Unit {
  override fun invoke() {
    input.gt3Bind.cancelAllTask()
    // When called off the main thread, the finish call is posted to the main looper handler and
    // not made inline.
    if (Looper.getMainLooper() == Looper.myLooper()) {
      input.gt3Bind.gt3TestFinish()
    } else {
      mainLooperHandler.post(GeetestFinishRunnable(this))
    }
  }
}
