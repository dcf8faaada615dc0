/*
 * Sends the final bind request for an email or mobile target and turns the server's reply into a
 * typed result. The companion processor picks the endpoint from the target and builds the request
 * body through the authenticator's paramsFactory. It then enqueues a POST on the authenticator's
 * network launcher and passes the raw reply through RawResponse.narrow before calling the caller's
 * callback. A reply that carries a session becomes SetPasswordSession, which can build a follow-up
 * SetPassword processor and be written to a Parcel; a reply without one becomes NoSession.
 */
package com.liulishuo.russell

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.network.RequestLauncher
import com.liulishuo.russell.network.RussellResponse
import com.liulishuo.russell.network.toResult

/**
 * Binds an email address or a mobile number, using a verification code,
 * a session and a token.
 */
data class BindFinal(
    val target: BindTarget,
    val code: String,
    val session: String,
    val token: String
) {

    companion object : StepProcessor<BindFinal, Response>() {
        override val descriptor: BindDescriptor = BindDescriptor

        /**
         * The when is exhaustive over the sealed BindTarget, so adding a new target subclass will
         * not compile until it is given an endpoint here.
         */
        fun BindTarget.suffixFor(): String = when (this) {
            is BindTarget.Email -> RussellConstants.ApiPaths.bindEmail
            is BindTarget.Mobile -> RussellConstants.ApiPaths.bindMobile
        }

        override fun Authenticator.invoke(
            input: BindFinal,
            android: Context,
            callback: (Either<Throwable, Response>) -> Unit
        ): () -> Unit {

            // The suffix picks the bind endpoint of the target.
            val suffix = input.target.suffixFor()
            // The body fields come entirely from paramsFactory, which gets the target, the whole
            // input (code, session, token) and the context.
            val params = paramsFactory(this)(input.target, input, android)

            // Transport errors (Left) pass through unchanged, while a raw reply goes through
            // narrow, which can still produce a Left when toResult reports an error; either way
            // the caller gets exactly one Either.
            val callbackModifier: ((Either<Throwable, RawResponse>) -> Unit) = { result ->
                callback(
                    when (result) {
                        is Left -> result
                        is Right -> result.value.narrow
                    }
                )
            }
            // The function returned here cancels the enqueued request.
            val compositeDisposable = CompositeDisposable().apply {
                addOrRun(
                    network.enqueue(
                        RequestLauncher.RequestParams(
                            "POST",
                            baseURL + suffix,
                            params,
                            RawResponse::class.java
                        ),
                        android,
                        callbackModifier
                    )
                )
            }
            // The return type is () -> Unit, so the composite itself is the function the caller
            // invokes to cancel.
            return compositeDisposable
        }

    }

    sealed class Response {
        /**
         * Its only state is the session string, so writeToParcel and the Parcel constructor both
         * handle just that one field, in the same order.
         */
        data class SetPasswordSession(val session: String) : Response(), RetryableBuilder<SetPasswordParams, SetPassword.Response>, Parcelable {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(session)
            }

            override fun describeContents(): Int {
                return 0
            }

            override val tag: String = "set_password"

            override fun build(): Processor<SetPasswordParams, SetPassword.Response> =
                SetPasswordProcessor(SetPassword, this)

            /**
             * The !! throws a NullPointerException if the parcel holds a null string where the
             * session should be.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString()!!
            )

            /**
             * The companion must be named CREATOR, the name Android's Parcelable protocol looks
             * for when recreating instances.
             */
            companion object CREATOR : Parcelable.Creator<SetPasswordSession> {
                override fun createFromParcel(parcel: Parcel): SetPasswordSession {
                    return SetPasswordSession(parcel)
                }

                override fun newArray(size: Int): Array<SetPasswordSession?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * 不需要设置密码的情况下，用户完成绑定。
         */
        object NoSession : Response()
    }

    @Keep
    class RawResponse(val session: String?) : RussellResponse() {
        /**
         * For example, a successful reply with session "s1" gives Right(SetPasswordSession("s1")),
         * a successful reply with a null session gives Right(NoSession), and a failed toResult is
         * returned as its Left.
         */
        val narrow: Either<Throwable, Response>
            get() = when (val result = toResult()) {
                is Left -> result
                is Right -> {
                    val session = result.value.session
                    if (session != null) {
                        Right(Response.SetPasswordSession(session))
                    } else {
                        Right(Response.NoSession)
                    }
                }
            }
    }

    object BindDescriptor : ProcessorDescriptor {
        override fun toString(): String = "Processor for BIND_EMAIL/BIND_MOBILE"
    }

    sealed class BindTarget {
        data class Email(val email: String) : BindTarget()
        data class Mobile(val mobile: String) : BindTarget()

    }

    sealed class Params {
        @Keep
        data class Email(
            val email: String,
            val code: String,
            val clientPlatform: String,
            val session: String,
            val token: String,
            val deviceId: String,
            val poolId: String
        ) : Params()

        @Keep
        data class Mobile(
            val mobile: String,
            val code: String,
            val clientPlatform: String,
            val session: String,
            val token: String,
            val deviceId: String,
            val poolId: String
        ) : Params()

    }

}
