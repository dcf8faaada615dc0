/*
 * Starts a GeeTest captcha check for an InitGeetest input unless the shared disposable cancels it
 * first. A cancel action is registered with the CompositeDisposable before any work begins. If
 * that action runs during addOrRun, the run stops early. Otherwise the challenge data is loaded
 * into gt3Bind as JSON, and the captcha starts with a GeetestBindCallback that reports to
 * callback.
 */
package com.liulishuo.russell

import android.content.Context
import android.os.Looper
import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import org.json.JSONObject

class GeetestBindRunnable(
    private val disposable: CompositeDisposable,
    private val companion: InitGeetest.Companion,
    internal val input: InitGeetest,
    internal val callback: (Either<Throwable, InitGeetest.Response>) -> Unit,
    private val context: Context
): Runnable {
  override fun run() {
    // Set only by the cancel action, so a true value after addOrRun means the action already ran
    // and no captcha should start.
    var cancelled = false
    disposable.addOrRun {
      cancelled = true
      input.gt3Bind.cancelAllTask()
      // finish on the main thread
      if (Looper.getMainLooper() == Looper.myLooper()) {
        input.gt3Bind.gt3TestFinish()
      } else {
        // Off the main thread, the finish step is posted to the main looper, wrapped in a fresh
        // GeetestInitAction built from the same inputs.
        mainLooperHandler.post(GeetestFinishRunnable(GeetestInitAction(disposable, companion, input, callback, context)))
      }
    }
    if (cancelled) return

    val gt3Bind = input.gt3Bind
    val json = JSONObject().apply {
      put("success", 1)
      put("gt", input.gt)
      put("challenge", input.challenge)
      put("new_captcha", true)
    }
    gt3Bind.gtSetApi1Json(json)

    // Null when no delegate is installed.
    val listener: GT3GeetestBindListener? = InitGeetest.delegate?.invoke(context)
    input.gt3Bind.getGeetest(
        input.activity, null, null,
        null, GeetestBindCallback(listener, disposable, companion, input, callback, context)
    )
  }
}
