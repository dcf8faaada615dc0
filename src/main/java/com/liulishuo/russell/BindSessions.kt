/*
 * Builds bind-request parameters from a bind target plus the final step's code, session and token
 * and the authenticator's platform, device id and pool id, and defines the processors that open
 * mobile and email bind sessions.
 */
package com.liulishuo.russell

import android.content.Context

/**
 * Curried so the authenticator is fixed once and reused; the mobile and email params take the same
 * fields apart from the target address.
 */
private fun buildParams(
        authenticator: Authenticator
): (BindFinal.BindTarget, BindFinal, Context) -> BindFinal.Params = { target, final, context ->
    when (target) {
        is BindFinal.BindTarget.Mobile ->
            BindFinal.Params.Mobile(target.mobile, final.code,
                    authenticator.clientPlatform, final.session, final.token, authenticator.getDeviceId(context),
                    authenticator.poolId)
        is BindFinal.BindTarget.Email ->
            BindFinal.Params.Email(target.email, final.code,
                    authenticator.clientPlatform, final.session, final.token, authenticator.getDeviceId(context),
                    authenticator.poolId)
    }
}

fun paramsFactory(authenticator: Authenticator) = buildParams(authenticator)

val mobileSessionProcessor: Processor<BindMobileCode, BindMobileSession> =
        DisposableProcessor(RequestVerificationCode.pairWithInput())

val emailSessionProcessor: Processor<BindEmailCode, BindEmailSession> =
        BindEmailHandler(RequestVerificationCode.pairWithInput())
