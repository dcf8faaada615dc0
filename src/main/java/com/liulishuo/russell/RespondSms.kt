/*
 * Defines the SMS challenge response step. RespondSms holds the step's input, its companion posts
 * the request to the respond-to-challenge path and turns the reply into an AuthenticationResult,
 * and SmsStepProcessor describes the step. Params nests the code and mobile in ResponseInfo and
 * always sets challengeType to SMS_CODE.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

@Keep
data class RespondSms(
  val mobile: String,
  val isSignUp: Boolean,
  val session: String,
  val code: String
) {

  companion object : StepProcessor<RespondSms, AuthenticationResult>() {
    const val challengeType = "SMS_CODE"
    val api = RussellConstants.ApiPaths.respondToAuthChallenge
    override val descriptor: ProcessorDescriptor = SmsStepProcessor

    /**
     * Returns the function that post returns, so the caller gets whatever post hands back for the
     * request.
     */
    override fun Authenticator.invoke(
      input: RespondSms,
      android: Context,
      callback: (Either<Throwable, AuthenticationResult>) -> Unit
    ): () -> Unit = post(api, createRespondSmsParams(this, input, android), android) { result: Either<Throwable, AuthResponse> ->
      // errors are passed on as they are, a response is turned into the authentication result
      callback(
        when (result) {
          is Left -> result
          is Right -> result.value.toAuthenticationResult()
        }
      )
    }
  }

  @Keep
  class Params(
    val session: String,
    val smsResp: ResponseInfo,
    base: InitiateAuthParams
  ) : InitiateAuthParams.Impl(base) {

    data class ResponseInfo(
      val code: String,
      val mobile: String
    ) {

      /**
       * Omits the class name, printing for example Resp(code=1234, mobile=555).
       */
      override fun toString(): String {
        return "Resp(code=$code, mobile=$mobile)"
      }

    }

    /**
     * Every Params instance takes this value from the companion constant, so it cannot differ per
     * request.
     */
    val challengeType: String = RespondSms.challengeType
  }

  object SmsStepProcessor : ProcessorDescriptor {

    override fun toString(): String {
      return "StepProcessor for ${RespondSms.challengeType} at ${RespondSms.api}"
    }
  }

}
