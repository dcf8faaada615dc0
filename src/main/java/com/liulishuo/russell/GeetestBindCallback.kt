/*
 * Turns Geetest dialog events into one Either result for the callback, then forwards each event to
 * the wrapped listener through the delegate's super calls. Errors and cancellations report a Left,
 * cancel pending tasks and close the dialog. A dialog result is parsed into an
 * InitGeetest.Response and reported as Right, or as Left if parsing fails. On every path the
 * callback runs before super, so the wrapped listener sees the event only after the result is
 * reported.
 */
package com.liulishuo.russell

import android.content.Context
import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.liulishuo.russell.geetest.GeetestBindListenerDelegate
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import org.json.JSONObject

class GeetestBindCallback(
    listener: GT3GeetestBindListener?,
    private val disposable: CompositeDisposable,
    private val companion: InitGeetest.Companion,
    private val geetest: InitGeetest,
    private val callback: (Either<Throwable, InitGeetest.Response>) -> Unit,
    private val context: Context
) : GeetestBindListenerDelegate(listener) {
  /**
   * The callback gets the failure before the dialog is torn down, so it runs even if teardown
   * throws.
   */
  override fun gt3DialogOnError(result: String?) {
    callback(Left(GeeTestException(result)))
    geetest.gt3Bind.cancelAllTask()
    geetest.gt3Bind.gt3TestClose()
    super.gt3DialogOnError(result)
  }

  override fun gt3GetDialogResult(result: String?) {
    // A null result becomes Left(GeeTestException("empty result")), and a missing key makes
    // getString throw JSONException, which the catch turns into Left.
    val r: Either<Throwable, InitGeetest.Response> = try {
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

    // A success shows the finished state; any failure closes the dialog instead.
    if (r is Right) {
      geetest.gt3Bind.gt3TestFinish()
    } else {
      geetest.gt3Bind.gt3TestClose()
    }

    callback(r)

    super.gt3GetDialogResult(result)
  }

  override fun gt3CloseDialog(integer: Int) {
    // Only close codes 1, 2 and 3 count as cancellation; other codes are just forwarded.
    if (integer == 1 || integer == 2 || integer == 3) {
      callback(Left(GeeTestCancelledException(integer)))
      geetest.gt3Bind.cancelAllTask()
      geetest.gt3Bind.gt3TestClose()
    }
    super.gt3CloseDialog(integer)
  }
}
