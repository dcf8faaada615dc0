package com.liulishuo.russell

import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.liulishuo.russell.geetest.GeetestBindListenerDelegate
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import org.json.JSONObject

internal class GeetestBindCallbackAlt(
    listener: GT3GeetestBindListener, private val bind: GeetestBindRunnable
) : GeetestBindListenerDelegate(listener) {
  /**
   * The error goes out before pending tasks are cancelled and the dialog closed. The delegate is
   * told last.
   */
  override fun onDialogError(result: String?) {
    bind.callback(Left(GeeTestException(result)))
    bind.geetest.gt3Bind.cancelAllTask()
    bind.geetest.gt3Bind.gt3TestClose()
    super.onDialogError(result)
  }

  override fun onDialogResult(result: String?) {
    // A null result, missing field or bad JSON all become Left, so bind.callback gets exactly one
    // value.
    val data: Either<Throwable, InitGeetest.Response> = try {
      val r = result?.let {
        val json = JSONObject(it)
        val challenge = json.getString("geetest_challenge")
        val validate = json.getString("geetest_validate")
        val seccode = json.getString("geetest_seccode")
        InitGeetest.Response(challenge, validate, seccode)
      }
      r?.let { Right(it) } ?: Left(GeeTestException(result ?: "empty result"))
    } catch (e: Throwable) {
      Left(e)
    }

    // The widget finishes on success and closes on any failure, before the callback runs.
    if (data is Right) {
      bind.geetest.gt3Bind.gt3TestFinish()
    } else {
      bind.geetest.gt3Bind.gt3TestClose()
    }

    bind.callback(data)

    super.onDialogResult(result)
  }

  override fun onCloseDialog(integer: Int) {
    // Only codes 1, 2 and 3 count as cancellation. Other codes reach only the delegate.
    if (integer == 1 || integer == 2 || integer == 3) {
      bind.callback(Left(GeeTestCancelledException(integer)))
      bind.geetest.gt3Bind.cancelAllTask()
      bind.geetest.gt3Bind.gt3TestClose()
    }
    super.onCloseDialog(integer)
  }
}
