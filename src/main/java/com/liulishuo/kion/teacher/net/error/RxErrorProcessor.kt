/*
 * Turns Rx stream errors into log lines and user-facing toasts. errorHandler builds an
 * ErrorHandler whose resume branch logs the error, picks a toast by exception type, and then
 * re-emits the same error. Its onError branch only logs. handleThrowable does the type dispatch:
 * ProcessorException is unwrapped to its root cause and dispatched again, RussellException shows
 * its server message, and HttpException parses the error body.
 */
package com.liulishuo.kion.teacher.net.error

import android.util.Log
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.entity.server.HttpExceptionResponseVo
import com.liulishuo.kion.teacher.net.error.core.ErrorHandler
import com.liulishuo.kion.teacher.utils.ToastUtil
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.findRootCause
import com.liulishuo.russell.network.RussellException
import io.reactivex.Observable
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException

object RxErrorProcessor {
  private fun writeErrorLog(msg: String? = null, t: Throwable) {
    Log.e("RxGlobalErrorProcessor", "rx onError ======> msg = $msg, error = $t")
  }

  /**
   * The resume branch returns Observable.error with the same throwable, so downstream still fails;
   * the toast is only a side effect.
   */
  fun <T> errorHandler(): ErrorHandler<T> {
    return ErrorHandler(
      onErrorResumeNext = { t ->
        writeErrorLog("onErrorResumeNext", t)
        handleThrowable(t)
        Observable.error<T>(t)
      }, onError = { t ->
        when (t) {
          is JSONException -> writeErrorLog("Json解析异常:${t.message}", t)
          else -> writeErrorLog("其它异常:${t.message}", t)
        }
      })
  }

  private fun handleHttpException(t: HttpException) {
    val response = t.response()
    // Reads the error body as a string, which consumes the OkHttp body. When fromJson returns
    // null, the default message is shown.
    val errorBody = response?.errorBody()?.string()
    val http = HttpExceptionResponseVo.fromJson(errorBody)
    if (http != null) {
      http.handError()
    } else {
      ToastUtil.show(R.string.rest_error_default_msg)
    }
  }

  private fun handleRussellException(t: RussellException) {
    // A toast appears only when both t.code.toIntOrNull() and msg are non-null; otherwise nothing is shown.
    t.code.toIntOrNull()?.let {
      t.msg?.let {
        ToastUtil.showToast(it)
      }
    }
  }

  private fun handleProcessorException(t: ProcessorException) {
    // Routes the root cause to the RussellException handler; any other cause goes back through the
    // general type dispatch.
    val error = t.findRootCause()
    if (error is RussellException) {
      handleRussellException(error)
    } else {
      handleThrowable(error)
    }
  }

  private fun handleThrowable(t: Throwable) {
    // The branches are checked in order. Timeouts, SSL failures and unreachable hosts each get
    // their own message, while unlisted types such as JSONException show nothing.
    when (t) {
      is SocketTimeoutException -> ToastUtil.show(R.string.rest_error_socket_msg)
      is SSLException -> {
        val certMessage = BaseApplication.application.getString(R.string.rest_error_cert_msg)
        ToastUtil.showToast(certMessage)
      }
      is UnknownHostException, is java.net.ConnectException -> ToastUtil.show(R.string.rest_error_net_msg)
      is HttpException -> handleHttpException(t)
      is ProcessorException -> {
        handleProcessorException(t)
      }
      is RussellException -> {
        handleRussellException(t)
      }
      else -> return
    }
  }

}
