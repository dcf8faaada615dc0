/*
 * Starts an SMS-code style authentication step by sending a POST request and turning the server's
 * reply into a typed challenge. The companion object is the step processor. It builds request
 * params from the input's auth flow type, enqueues the request on the authenticator's network, and
 * maps the parsed RawResponse through narrow before calling the caller's callback. The Challenge
 * variants tell which check the server wants next, and each one carries the session string that
 * must go with it.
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

/**
 * Input for the companion processor; authFlowType is handed to verifyProcessor when the request
 * params are built.
 */
open class RequestVerificationCode(open val target: String, open val authFlowType: AuthFlowType, open val isSignUp: Boolean) {

    @Keep
    class RawResponse(
        val challengeType: String?,
        val challengeParams: ChallengeParams?,
        val session: String?
    ) : RussellResponse() {

        // Maps the raw response onto the challenge named by its challengeType.
        val narrow: Either<Throwable, Challenge>
            get() = when (val result = toResult()) {
                is Left -> result
                is Right -> {
                    // value is the Right payload of toResult, and its challengeType string picks
                    // the Challenge variant.
                    val value = result.value
                    // A null or unknown challengeType falls to the else branch, which returns Left
                    // with the whole response embedded in the message.
                    when (value.challengeType) {
                        // Example: challengeType "SMS_CODE" with session "s1" gives
                        // Right(SmsCode("s1")); a null session throws inside the try and comes
                        // back as Left(IllegalArgumentException).
                        Challenge.SmsCode.challengeType -> try {
                            Right(
                                Challenge.SmsCode(
                                    value.session ?: throw IllegalArgumentException("null session param for SmsCode")
                                )
                            )
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        // Geetest needs both challengeParams and session; challengeParams is
                        // checked first, so its message is the one reported when both are null.
                        Challenge.Geetest.challengeType -> try {
                            Right(
                                Challenge.Geetest(
                                    value.challengeParams
                                        ?: throw IllegalArgumentException("null challenge param for Geetest"),
                                    value.session ?: throw IllegalArgumentException("null session param for Geetest")
                                )
                            )
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        // Same rule as SmsCode, matched on "VERIFY_CODE".
                        Challenge.VerifyCode.challengeType -> try {
                            Right(
                                Challenge.VerifyCode(
                                    value.session ?: throw IllegalArgumentException("null session param for VerifyCode")
                                )
                            )
                        } catch (e: Throwable) {
                            Left(e)
                        }
                        else -> Left(IllegalArgumentException("Malformed response $this"))
                    }
                }
            }

        @Keep
        data class ChallengeParams(val challenge: String, val gt: String)
    }

    /**
     * Each variant exposes session, so callers can read it without knowing which challenge came
     * back.
     */
    sealed class Challenge {
        abstract val session: String

        data class Geetest(val challengeParams: RawResponse.ChallengeParams, override val session: String) : Challenge() {
            companion object {
                const val challengeType = "GEETEST"
            }
        }

        data class SmsCode(override val session: String) : Challenge() {
            companion object {
                const val challengeType = "SMS_CODE"
            }
        }

        data class VerifyCode(override val session: String) : Challenge() {
            companion object {
                const val challengeType = "VERIFY_CODE"
            }
        }
    }

    /**
     * rawType is the fixed string for each flow; the bind variants also carry a token.
     */
    sealed class AuthFlowType(val rawType: String) {
        object SmsCode : AuthFlowType("SMS_CODE")
        data class BindMobile(val token: String) : AuthFlowType("BIND_MOBILE")
        data class BindEmail(val token: String) : AuthFlowType("BIND_EMAIL")
    }

    /**
     * Wraps an existing InitiateAuthParams through Impl(base) and adds the SMS code fields.
     */
    @Keep
    class SmsParams(
        val smsCodeParams: SMSCodeParams,
        val authFlow: String,
        base: InitiateAuthParams
    ) : InitiateAuthParams.Impl(base) {
        /**
         * timestampSec is an Int count of seconds, sent together with sig.
         */
        @Keep
        data class SMSCodeParams(val mobile: String, val timestampSec: Int, val sig: String)
    }

    @Keep
    class EmailParams(
        val codeParams: CodeParams,
        val authFlow: String,
        val token: String,
        base: InitiateAuthParams
    ) : InitiateAuthParams.Impl(base) {
        /**
         * Email counterpart of SMSCodeParams.
         */
        data class CodeParams(val email: String, val timestampSec: Int, val sig: String)
    }

    /**
     * Reuses SmsParams.SMSCodeParams and adds the token that the bind flows carry.
     */
    @Keep
    class BindMobileParams(
        val smsCodeParams: SmsParams.SMSCodeParams,
        val authFlow: String,
        val token: String,
        base: InitiateAuthParams
    ) : InitiateAuthParams.Impl(base)

    /**
     * toString reads the companion's authFlow and api, giving "Processor for SMS_CODE at "
     * followed by the initiateAuth path.
     */
    object SmsCodeDescriptor : ProcessorDescriptor {
        override fun toString(): String {
            return "Processor for $authFlow at $api"
        }
    }

    companion object : StepProcessor<RequestVerificationCode, Challenge>() {

        override val descriptor: ProcessorDescriptor = SmsCodeDescriptor

        const val authFlow = "SMS_CODE"
        val api = RussellConstants.ApiPaths.initiateAuth

        /**
         * Returns at once with the cancel container; callback later gets either the network
         * failure unchanged or the result of narrow.
         */
        override fun Authenticator.invoke(
            input: RequestVerificationCode,
            android: Context,
            callback: (Either<Throwable, Challenge>) -> Unit
        ): () -> Unit {
            val path = api
            // The request params come from verifyProcessor(this), which receives the flow type,
            // the whole input and the Android context.
            val params =
                verifyProcessor(this).invoke(
                    input.authFlowType,
                    input,
                    android
                )
            val compositeDisposable = CompositeDisposable()
            // The request's cancel handle goes into the container the caller gets back.
            compositeDisposable += (
                    network.enqueue(
                        RequestLauncher.RequestParams(
                            "POST",
                            baseURL + path,
                            params,
                            RawResponse::class.java
                        ),
                        android,
                        { it: Either<Throwable, RawResponse> ->
                            callback(
                                when (it) {
                                    is Left -> it
                                    is Right -> it.value.narrow
                                }
                            )
                        }
                    )
                    )
            return compositeDisposable
        }
    }
}
