/*
 * Sends a token, session and new password as a POST request to the set-password API path and
 * delivers the converted response to a callback. The companion object is the step processor:
 * invoke sends the whole SetPassword as the request body and passes the network result through a
 * handler that converts successes. It returns a composite disposable that the caller can use to
 * cancel the request.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher
import com.liulishuo.russell.network.RussellResponse
import com.liulishuo.russell.network.toResult

data class SetPassword(
    val token: String,
    val session: String,
    val password: String
) {

  companion object : StepProcessor<SetPassword, SetPassword.Response>() {

    override val descriptor = SetPasswordDescriptor

    val api = RussellConstants.ApiPaths.setPassword

    override fun Authenticator.invoke(
        input: SetPassword,
        android: Context,
        callback: (Either<Throwable, Response>) -> Unit
    ): () -> Unit {
      val path = api
      // a successful response is turned into its result before it is passed on
      val handler: (Either<Throwable, Response>) -> Unit = {
        callback(
            when (it) {
              is Left -> it
              is Right -> it.value.toResult()
            }
        )
      }
      val disposable = CompositeDisposable()
      disposable.addOrRun(
          network.enqueue(RequestLauncher.RequestParams("POST", baseURL + path, input, Response::class.java), android) { result: Either<Throwable, Response> ->
            if (!disposable.isDisposed) {
              handler(result)
            }
          }
      )
      return disposable
    }
  }

  @Keep
  class Response : RussellResponse()

  object SetPasswordDescriptor : ProcessorDescriptor {
    override fun toString(): String = "Processor for $api"
  }
}
