/*
 * Handles the same Geetest dialog events with the same rules as GeetestBindCallback, but it takes
 * its result callback and its gt3Bind from a GeetestBindRunnable. Errors and close codes 1 to 3
 * report a Left, cancel tasks and close the dialog. A dialog result must hold geetest_challenge,
 * geetest_validate and geetest_seccode to become a Right. Each handler reports to bind.callback
 * before calling super.
 */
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
  override fun gt3DialogOnError(result: String?) {
    bind.callback(Left(GeeTestException(result)))
    bind.input.gt3Bind.cancelAllTask()
    bind.input.gt3Bind.gt3TestClose()
    super.gt3DialogOnError(result)
  }

  override fun gt3GetDialogResult(result: String?) {
    val data: Either<Throwable, InitGeetest.Response> = try {
      val r = result?.let {
        val json = JSONObject(it)
        val challenge = json.getString("geetest_challenge")
        val validate = json.getString("geetest_validate")
        val seccode = json.getString("geetest_seccode")
        InitGeetest.Response(challenge, validate, seccode)
      }
      // If result is null, the error message is "empty result"; otherwise the raw string is kept
      // for diagnosis.
      r?.let { Right(it) } ?: Left(GeeTestException(result ?: "empty result"))
    } catch (e: Throwable) {
      Left(e)
    }

    if (data is Right) {
      bind.input.gt3Bind.gt3TestFinish()
    } else {
      bind.input.gt3Bind.gt3TestClose()
    }

    bind.callback(data)

    super.gt3GetDialogResult(result)
  }

  override fun gt3CloseDialog(integer: Int) {
    // Codes other than 1, 2 and 3 trigger no callback.
    if (integer == 1 || integer == 2 || integer == 3) {
      bind.callback(Left(GeeTestCancelledException(integer)))
      bind.input.gt3Bind.cancelAllTask()
      bind.input.gt3Bind.gt3TestClose()
    }
    super.gt3CloseDialog(integer)
  }
}
