/*
 * Adapts OkHttp's Callback to one Either-based listener that a shared CompositeDisposable can
 * silence. Construction registers an action that clears ref. After that, failures are dropped and
 * responses are closed unread.
 */
package com.liulishuo.russell.okhttp3

import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CancellableCallbackFour(
  private val compositeDisposable: CompositeDisposable,
  originalCallback: (Either<Throwable, String?>) -> Unit
) : Callback {

  /**
   * Volatile, so that clearing it from another thread is seen by the thread that delivers the
   * result.
   */
  @Volatile
  var ref: ((Either<Throwable, String?>) -> Unit)? = originalCallback

  init {
    // once disposed, results are no longer delivered
    compositeDisposable += { ref = null }
  }

  override fun onFailure(call: Call, e: IOException) {
    ref?.let { it(Left(e)) }
  }

  override fun onResponse(call: Call, response: Response) {
    // string() reads the whole body and closes it, and a read error becomes Left. When ref is
    // null, the response is closed so its resources are released.
    ref?.let {
      val result: Either<Throwable, String?> = try {
        Right(response.body()?.string())
      } catch (e: Throwable) {
        Left(e)
      }
      it(result)
    } ?: response.close()
  }
}
