/*
 * Builds the processors and request parameters for getting an SMS or email verification code,
 * including a Geetest captcha path. In geetestFlow, the code request's reply is paired with its
 * input. An SmsCode reply goes straight to the callback, and a VerifyCode reply is an error. A
 * Geetest reply starts a captcha, sends the captcha answer back, and repeats while the server
 * keeps answering Geetest. The create*Params functions assemble request bodies: the target is
 * signed with the pool id, and device and pool data come from authParams. runOnMainThread runs a
 * block on the main looper, either directly or by posting it.
 */
package com.liulishuo.russell

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.liulishuo.russell.RequestVerificationCode.AuthFlowType
import com.liulishuo.russell.RequestVerificationCode.Challenge
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

internal val smsStep: RetryableBuilder<InitiateSms, RespondSMSWithoutCode> =
        TaggedRequestFactory(rawTag = "Sms")

// 需要极验验证时先完成验证，再返回短信验证码的请求结果
internal val geetestFlow: Processor<WithGeetest<out RequestVerificationCode>, Pair<RequestVerificationCode, Challenge.SmsCode>> =
        ResultUnwrapOperator(RequestVerificationCode).pairWithInput()
        .thenProcess { last, context, android, callback ->
            val (pr, resp) = last.result
            // pr is the original input that pairWithInput kept beside the reply. Its third part,
            // value, supplies target and isSignUp later and is the first half of the final pair.
            val (activity, gt3Bind, value) = pr

            when (resp) {
                is Challenge.VerifyCode -> {
                    // A VerifyCode reply does not belong on this path, so it is reported as a
                    // failure. noOp is returned because nothing was started that would need
                    // cancelling.
                    callback(Left(IllegalStateException("got verify code when requesting sms code")))
                    noOp
                }
                is Challenge.Geetest -> with(context) {
                    // Every captcha round goes through here, and a new Geetest reply starts
                    // this again. All rounds share one handle, so disposing the returned value
                    // cancels whichever round is running.
                    fun startCaptcha(resp: Challenge.Geetest): Disposable {
                        // Created before the InitGeetest call so that both nested callbacks can
                        // test isDisposed on it. A later round is placed inside it through
                        // handlers.
                        val disposable = CompositeDisposable()
                        disposable.add(
                                        InitGeetest(
                                                gt3Bind,
                                                activity,
                                                resp.challengeParams.challenge,
                                                resp.challengeParams.gt
                                        ).process(
                                        last.descriptors,
                                        android
                                ) {
                                    // Once the handle is disposed, a captcha result that arrives
                                    // late is dropped and callback is never called.
                                    if (disposable.isDisposed) {
                                        return@process
                                    }
                                    when (it) {
                                        is Left -> callback(Left(it.value))
                                        is Right -> {
                                            val step = it.value
                                            // Combines the server session from this Geetest reply
                                            // with the captcha output and the original target and
                                            // sign-up flag.
                                            val geetestResp = RespondGeetest(
                                                    session = resp.session,
                                                    mobile = value.target,
                                                    resp = step.result,
                                                    isSignUp = value.isSignUp
                                            )
                                                    // this is the context receiver from with(context),
                                                    // passed in the Authenticator position.
                                                    createGeetestParams(this, geetestResp, android).process(
                                                    step.descriptors,
                                                    android
                                            ) {
                                                // Checked a second time because disposal can happen
                                                // while the captcha answer request is in flight.
                                                if (disposable.isDisposed) {
                                                    return@process
                                                }
                                                when (it) {
                                                    is Left -> callback(Left(it.value))
                                                    is Right -> {
                                                        val next = it.value
                                                        when (val result = next.result) {
                                                            is Challenge.SmsCode -> {
                                                                // Success: the step from the answer request carries
                                                                // the pair of the original request and the SMS code
                                                                // challenge.
                                                                callback(
                                                                        Right(
                                                                                next.withResult(value to result)
                                                                        )
                                                                )
                                                            }
                                                            is Challenge.Geetest -> {
                                                                // loop
                                                                if (disposable.handlers != CompositeDisposable.EmptyMarker) {
                                                                    // The unlocked check above skips the lock once
                                                                    // disposed. The check is repeated under the lock so
                                                                    // that a disposal racing with this reply does not
                                                                    // get a new round attached.
                                                                    synchronized(disposable) {
                                                                        val current = disposable.handlers
                                                                        if (current != CompositeDisposable.EmptyMarker) {
                                                                            @Suppress("UNCHECKED_CAST")
                                                                            current as List<Disposable>
                                                                            // The list of handlers now holds only the new round,
                                                                            // so disposing the outer handle reaches whichever
                                                                            // round is current. startCaptcha runs while the lock
                                                                            // is held.
                                                                            disposable.handlers = listOf(startCaptcha(result))
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            else -> {
                                                                // Any other challenge after a captcha answer, such
                                                                // as VerifyCode, ends the flow as a failure.
                                                                callback(Left(IllegalStateException("got verify code when requesting sms code")))
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                        )
                        return disposable
                    }

                    // The first round's composite becomes the Disposable this processor returns.
                    startCaptcha(resp)
                }
                is Challenge.SmsCode -> {
                    // No captcha is required, so the input request and the SmsCode go to the
                    // callback with no further request.
                    callback(
                            Right(
                                    last.withResult(value to resp)
                            )
                    )
                    noOp
                }
            }
        }


/**
 * Has the same output type as geetestFlow, but takes a plain RequestVerificationCode and wraps the
 * paired request in SmsCodeRequestHandler.
 */
internal val smsFlow: Processor<RequestVerificationCode, Pair<RequestVerificationCode, Challenge.SmsCode>> =
        SmsCodeRequestHandler(RequestVerificationCode.pairWithInput())


internal val geetestSmsStep: RetryableBuilder<WithGeetest<InitiateSms>, RespondSMSWithoutCode> =
        TaggedProcessorFactory(
                initialTag = "SmsWithGeetest"
        )

/**
 * Default builds SMS params. BindMobile and BindEmail also send their token.
 */
internal fun verifyProcessor(authenticator: Authenticator): (RequestVerificationCode.AuthFlowType, RequestVerificationCode, Context) -> InitiateAuthParams = { type, params, context ->
    when (type) {
        // SmsCode is matched by equality, while the bind types are matched by type because they
        // carry a token. BindMobile reuses the SMS code params, and BindEmail uses the email code
        // params.
        AuthFlowType.SmsCode ->
            createSmsParams(authenticator, params, context)
        is AuthFlowType.BindMobile ->
            createBindMobileParams(authenticator, params, type.token, context)
        is AuthFlowType.BindEmail ->
            createEmailParams(authenticator, params, type.token, context)
    }
}

/**
 * The input type stays open, so any flow ending in a request and SmsCode pair can feed the
 * responder.
 */
internal fun <A> toSmsResponder(nextStep: Processor<in A, out Pair<out RequestVerificationCode, Challenge.SmsCode>>): Processor<A, RespondSMSWithoutCode> {
    return RespondSmsBinder(nextStep)
}

/**
 * The when is an expression with no else branch, so it must cover every Challenge subtype, and
 * adding a subtype requires a name here.
 */
fun Challenge.typeName(): String = when (this) {
    is Challenge.SmsCode -> "SMS_CODE"
    is Challenge.Geetest -> "GEETEST"
    is Challenge.VerifyCode -> "VERIFY_CODE"
}

/**
 * The device id is read from the Android context on each call, while poolId and clientPlatform
 * come from the authenticator.
 */
fun Authenticator.authParams(isSignUp: Boolean, android: Context): InitiateAuthParams.Impl =
        InitiateAuthParams.Impl(poolId, clientPlatform, getDeviceId(android), isSignUp)

internal fun createSmsCodeParams(authenticator: Authenticator, target: String): RequestVerificationCode.SmsParams.SMSCodeParams {
    // The target is kept next to the two parts signAndTimestamp returns.
    val (timestamp, signature) = signAndTimestamp(target, authenticator.poolId)
    return RequestVerificationCode.SmsParams.SMSCodeParams(target, timestamp, signature)
}

internal fun createEmailCodeParams(authenticator: Authenticator, target: String): RequestVerificationCode.EmailParams.CodeParams {
    // Signed the same way as createSmsCodeParams: the target with the pool id, giving a timestamp
    // and a signature.
    val (timestamp, signature) = signAndTimestamp(target, authenticator.poolId)
    return RequestVerificationCode.EmailParams.CodeParams(target, timestamp, signature)
}

/**
 * authFlowType.rawType is sent as the flow name next to the signed target and the auth params.
 */
internal fun createSmsParams(authenticator: Authenticator, reqCode: RequestVerificationCode, context: Context) =
        RequestVerificationCode.SmsParams(
                createSmsCodeParams(authenticator, reqCode.target),
                reqCode.authFlowType.rawType,
                authenticator.authParams(reqCode.isSignUp, context)
        )

/**
 * Same shape as createSmsParams plus the token, with email code params in place of SMS ones.
 */
internal fun createEmailParams(authenticator: Authenticator, reqCode: RequestVerificationCode, token: String, context: Context) =
        RequestVerificationCode.EmailParams(
                createEmailCodeParams(authenticator, reqCode.target),
                reqCode.authFlowType.rawType,
                token,
                authenticator.authParams(reqCode.isSignUp, context)
        )

/**
 * Same shape as createEmailParams, but with SMS code params, since the target is a mobile number.
 */
internal fun createBindMobileParams(authenticator: Authenticator, reqCode: RequestVerificationCode, token: String, context: Context) =
        RequestVerificationCode.BindMobileParams(
                createSmsCodeParams(authenticator, reqCode.target),
                reqCode.authFlowType.rawType,
                token,
                authenticator.authParams(reqCode.isSignUp, context)
        )

/**
 * The code and mobile are nested in ResponseInfo, next to the session carried over from the
 * RespondSms.
 */
internal fun createRespondSmsParams(authenticator: Authenticator, respondSms: RespondSms, context: Context) =
        RespondSms.Params(
                respondSms.session,
                RespondSms.Params.ResponseInfo(respondSms.code, respondSms.mobile),
                authenticator.authParams(respondSms.isSignUp, context)
        )

internal fun createGeetestParams(authenticator: Authenticator, geetest: RespondGeetest, context: Context): RespondGeetest.Params {
    val session = geetest.session
    val impl = authenticator.authParams(geetest.isSignUp, context)
    val mobile = geetest.mobile
    val challenge = geetest.resp.challenge
    val seccode = geetest.resp.seccode
    val validate = geetest.resp.validate
    // Resp is built positionally in the order mobile, challenge, validate, seccode, which differs
    // from the order read above. Reordering these arguments would swap validate and seccode.
    val resp = RespondGeetest.Params.Resp(mobile, challenge, validate, seccode)
    return RespondGeetest.Params(session, impl, resp)
}

/**
 * Created on first use; lazy's default synchronized mode ensures only one Handler is made even
 * with concurrent first calls.
 */
val mainLooperHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

internal fun runOnMainThread(block: () -> Unit) {
    // On the main thread, block runs synchronously before this returns. From any other thread it
    // is queued and runs later, so the caller must not rely on its effects right away.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        block()
    } else {
        mainLooperHandler.post(block)
    }
}
