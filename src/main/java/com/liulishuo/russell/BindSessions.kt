package com.liulishuo.russell

import android.content.Context

/**
 * Mobile and email params differ only in the target field. The device id is read with the given
 * context on each call.
 */
private fun buildParams(
        authenticator: Authenticator
): (BindFinal.BindTarget, BindFinal, Context) -> BindFinal.Params = { target, final, context ->
    when (target) {
        is BindFinal.BindTarget.MobileTarget ->
            BindFinal.Params.Mobile(target.mobile, final.code,
                    authenticator.clientPlatform, final.session, final.token, authenticator.getDeviceId(context),
                    authenticator.poolId)
        is BindFinal.BindTarget.EmailTarget ->
            BindFinal.Params.Email(target.email, final.code,
                    authenticator.clientPlatform, final.session, final.token, authenticator.getDeviceId(context),
                    authenticator.poolId)
    }
}

fun paramsFactory(authenticator: Authenticator) = buildParams(authenticator)

/**
 * Top-level values, built once when this file's class is first loaded.
 */
val mobileSessionProcessor: Processor<BindMobileCode, BindMobileSession> =
        BindMobileSessionProcessor(RequestVerificationCode.processor())

val emailSessionProcessor: Processor<BindEmailCode, BindEmailSession> =
        BindEmailSessionProcessor(RequestVerificationCode.processor())
