/*
 * Starts a password auth flow by POSTing an initiate-auth request and turning the reply into a
 * session. An InitiatePassword value carries the uid, its type, the flow type and a sign-up flag.
 * The companion processor builds the request body from it via initiatePasswordParams, enqueues the
 * request on the Authenticator's network and narrows the raw reply before the callback sees it.
 * UidType turns a uid and a pool id into signed CodeParams.
 */
package com.liulishuo.russell

import android.content.Context
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher.RequestParams
import com.liulishuo.russell.network.RussellResponse
import com.liulishuo.russell.network.toResult

data class InitiatePassword(
  val uid: String,
  val uidType: UidType,
  val authFlowType: AuthFlowType,
  val isSignUp: Boolean
) {

  @Keep
  class RawResponse(
    val challengeType: String?,
    val session: String?
  ) : RussellResponse() {
    // Only a VERIFY_CODE challenge that carries a session counts as a valid response.
    val narrow: Either<Throwable, Response>
      get() = when (val result = toResult()) {
        is Left -> result
        is Right -> {
          val value = result.value
          val session = value.session
          // For example, challengeType "VERIFY_CODE" with session "s1" gives
          // Right(Response("s1")), while the same type with a null session, or any other challenge
          // type, falls to the Left below.
          if (value.challengeType == "VERIFY_CODE" && session != null) {
            Right(Response(session))
          } else {
            Left(IllegalArgumentException("Malformed response at InitiatePassword $value"))
          }
        }
      }
  }

  data class Response(val session: String)

  companion object : StepProcessor<InitiatePassword, Response>() {
    override val descriptor: ProcessorDescriptor = RequestVerificationCode.SmsCodeDescriptor

    val api: String = RussellConstants.ApiPaths.initiateAuth

    override fun Authenticator.invoke(
      input: InitiatePassword,
      android: Context,
      callback: (Either<Throwable, Response>) -> Unit
    ): () -> Unit {
      val api = InitiatePassword.api
      val params = initiatePasswordParams(this, input, android)

      // Errors already in a Left pass through unchanged, and only a Right goes on to the narrow
      // check, so the callback gets one Either either way.
      val narrower: (Either<Throwable, RawResponse>) -> Unit = {
        callback(
          when (it) {
            is Left -> it
            is Right -> it.value.narrow
          }
        )
      }

      // The returned function disposes c, which holds the enqueued request.
      return CompositeDisposable().also { c ->
        c.addOrRun(
          network.enqueue(
            RequestParams(
              "POST",
              "$baseURL$api",
              params,
              RawResponse::class.java
            ),
            android,
            narrower
          )
        )
      }
    }
  }

  enum class AuthFlowType(val rawType: String) {
    ResetPwd("RESET_PWD"),
    LoginByCode("LOGIN_BY_CODE");
  }

  /**
   * Each constant is a function of (uid, poolId): it signs the uid with the pool id through
   * signAndTimestamp and wraps the uid, timestamp and signature in the matching CodeParams
   * subtype.
   */
  enum class UidType : (String, String) -> CodeParams {
    Mobile {
      override fun invoke(mobile: String, poolId: String): CodeParams.Mobile {
        val (timestamp, signature) = signAndTimestamp(mobile, poolId)
        return CodeParams.Mobile(mobile, timestamp, signature)
      }
    },
    Email {
      override fun invoke(email: String, poolId: String): CodeParams.Email {
        val (timestamp, signature) = signAndTimestamp(email, poolId)
        return CodeParams.Email(email, timestamp, signature)
      }
    };
  }

  object SmsCodeDescriptor : ProcessorDescriptor {
    override fun toString(): String {
      return "Processor for SMS_CODE at ${RequestVerificationCode.api}"
    }
  }

  sealed class CodeParams {
    data class Mobile(
      val mobile: String,
      val timestampSec: Int,
      val sig: String
    ) : CodeParams()

    data class Email(
      val email: String,
      val timestampSec: Int,
      val sig: String
    ) : CodeParams()
  }

  @Keep
  class Params(
    val codeParams: CodeParams,
    val authFlow: String,
    base: InitiateAuthParams
  ) : InitiateAuthParams.Impl(base)
}
