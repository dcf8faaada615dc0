/*
 * Runs a Geetest captcha as one authentication step, returning a Response that holds challenge,
 * validate and seccode. The companion's invoke creates a CompositeDisposable and registers a
 * GeetestInitAction on it. It then gives the bind object a JSON object built from gt and
 * challenge, and starts getGeetest with a GeetestBindCallback that carries the step's callback.
 * Off the main thread, the same work is posted as a GeetestBindRunnable.
 */
package com.liulishuo.russell

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.annotation.Keep
import com.geetest.sdk.Bind.GT3GeetestBindListener
import com.geetest.sdk.Bind.GT3GeetestUtilsBind
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import org.json.JSONObject

/**
 * Holds the inputs for one captcha run; its processing is delegated to the companion through
 * ProcessorHost.create.
 */
@Keep
data class InitGeetest(
  val gt3Bind: GT3GeetestUtilsBind,
  val activity: Activity,
  val challenge: String,
  val gt: String
) : ProcessorHost<InitGeetest, InitGeetest.Response> by ProcessorHost.create(Companion) {

  @Keep
  data class Response(
    val challenge: String,
    val validate: String,
    val seccode: String
  )

  companion object : StepProcessor<InitGeetest, Response>() {
    /**
     * Optional factory that is called with the Context on each main-thread run; its listener, or
     * null, becomes the first argument of GeetestBindCallback.
     */
    var delegate: ((Context) -> GT3GeetestBindListener?)? = null

    override fun Authenticator.invoke(
      input: InitGeetest,
      android: Context,
      callback: (Either<Throwable, Response>) -> Unit
    ): () -> Unit {
      val disposable = CompositeDisposable()
      if (Looper.getMainLooper() == Looper.myLooper()) {
        // The teardown is registered before the captcha starts, so disposing the returned object
        // at any point cancels the run.
        disposable.addOrRun(GeetestInitAction(disposable, this@Companion, input, callback, android))
        input.gt3Bind.gtSetApi1Json(JSONObject().apply {
          put("success", 1)
          put("gt", input.gt)
          put("challenge", input.challenge)
          put("new_captcha", true)
        })
        input.gt3Bind.getGeetest(
          input.activity, null, null, null,
          GeetestBindCallback(
            delegate?.invoke(android), disposable, this@Companion, input,
            callback, android
          )
        )
      } else {
        // The same disposable is passed along, so the value returned below is valid even though
        // setup happens later.
        mainLooperHandler.post(
          GeetestBindRunnable(
            disposable, this@Companion, input, callback, android
          )
        )
      }
      // This returns at once; the outcome arrives only through the callback.
      return disposable
    }

    override val descriptor: GeetestDescriptor = GeetestDescriptor
  }

  object GeetestDescriptor : ProcessorDescriptor
}
