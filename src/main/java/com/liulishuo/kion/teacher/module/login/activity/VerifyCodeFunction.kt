/*
 * Turns a VerifyCodeRequest into the verification call. The stored response is built and sent with
 * the SMS code through the activity's toSingle, and the result is saved by SaveUserFunction.
 */
package com.liulishuo.kion.teacher.module.login.activity

import io.reactivex.Observable
import io.reactivex.functions.Function

class VerifyCodeFunction(val activity: VerifyCodeActivity)
    : Function<VerifyCodeActivity.VerifyCodeRequest, Observable<Unit>> {
    override fun apply(request: VerifyCodeActivity.VerifyCodeRequest): Observable<Unit> {
        val (respond, smsCode) = request

        return activity.toSingle(respond.build(), smsCode, activity)
                .toObservable()
                .map(SaveUserFunction(this))
    }
}
