/*
 * Answers a VERIFY_CODE challenge with the user's code and uid, and turns a valid reply into a
 * ResetWithoutPassword holding the server's new session. The companion builds Params from the
 * input, posts them to baseURL plus the respondToAuthChallenge path, and parses the body as
 * RawResponse. RawResponse.narrow then checks the reply before the callback sees it. The input's
 * isSignUp flag is passed through unchanged to the result.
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

data class ResetPasswordCode internal constructor(
    val session: String,
    val uid: String,
    val code: String,
    val isSignUp: Boolean
) {
    data class CodeResp(val code: String, val uid: String)

    data class SessionResp(val session: String) {
        override fun toString(): String = "Response(session=$session)"
    }

    @Keep
    internal class RawResponse(
        val challengeType: String,
        val session: String?
    ) : RussellResponse() {
        /**
         * An error already reported by toResult() stays Left. Otherwise the reply must carry
         * challengeType SET_PASSWORD and a non-null session. For example, (SET_PASSWORD, "s1")
         * gives Right(SessionResp("s1")), while (SET_PASSWORD, null) or any other challenge type
         * gives Left(IllegalArgumentException).
         */
        val narrow: Either<Throwable, SessionResp>
            get() = when (val r = toResult()) {
                is Left -> r
                is Right -> {
                    val raw = r.value
                    // Copied into a local val so the null check below smart-casts it to String for
                    // the SessionResp constructor.
                    val session = raw.session
                    if (raw.challengeType == "SET_PASSWORD" && session != null) {
                        Right(SessionResp(session = session))
                    } else {
                        Left(IllegalArgumentException("Malformed response at ResetPasswordCode $raw"))
                    }
                }
            }
    }

    object ResetPasswordCodeDescriptor : ProcessorDescriptor {
        override fun toString(): String = "Processor for $challengeType at $api"
    }

    @Keep
    class Params internal constructor(
        val codeResp: CodeResp,
        val session: String,
        base: InitiateAuthParams
    ) : InitiateAuthParams.Impl(base) {
        /**
         * The request is sent as VERIFY_CODE, but a successful reply must announce SET_PASSWORD,
         * as narrow checks.
         */
        val challengeType = Companion.challengeType
    }

    companion object : StepProcessor<ResetPasswordCode, ResetWithoutPassword>() {
        /** Challenge type sent with [Params]. */
        const val challengeType = "VERIFY_CODE"

        val api = RussellConstants.ApiPaths.respondToAuthChallenge

        /** The descriptor of this processor. */
        override val descriptor: ProcessorDescriptor = ResetPasswordCodeDescriptor

        override fun Authenticator.invoke(
            input: ResetPasswordCode,
            android: Context,
            callback: (Either<Throwable, ResetWithoutPassword>) -> Unit
        ): () -> Unit {
            // Read once for the request URL.
            val api = api
            val params = resetPasswordCodeParams(this, input, android)

            // Mapping happens in two stages: transport failures pass straight through, then a
            // received RawResponse is narrowed. Only a valid session becomes a
            // ResetWithoutPassword, with the input's isSignUp copied in.
            val mapped: (Either<Throwable, RawResponse>) -> Unit = {
                callback(
                    when (it) {
                        is Left -> it
                        is Right -> when (val narrowed = it.value.narrow) {
                            is Left -> narrowed
                            is Right -> Right(ResetWithoutPassword(narrowed.value.session, input.isSignUp))
                        }
                    }
                )
            }

            // The request's handle is wrapped in a CompositeDisposable, which is returned as this
            // step's () -> Unit result.
            return CompositeDisposable().apply {
                val disposable = this@invoke.network.enqueue(
                    params = RequestLauncher.RequestParams("POST", this@invoke.baseURL + api, params, RawResponse::class.java),
                    context = android,
                    cb = mapped
                )

                addOrRun(disposable)
            }
        }
    }
}
