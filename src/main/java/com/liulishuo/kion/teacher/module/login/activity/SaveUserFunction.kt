/*
 * Map step that turns an AuthenticationResult into a UserModel and caches it in UserSession, using
 * the verify activity as context and emitting Unit.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.kion.teacher.basic.loginuser.UserModel
import com.liulishuo.kion.teacher.basic.loginuser.toUserModel
import com.liulishuo.russell.AuthenticationResult
import io.reactivex.functions.Function
import unnamed.UserSession

class SaveUserFunction(private val verifyFunction: VerifyCodeFunction)
    : Function<AuthenticationResult, Unit> {
    override fun apply(response: AuthenticationResult) {
        saveUser(response)
    }

    /**
     * Can also be called directly, since apply only delegates here.
     */
    fun saveUser(respond: AuthenticationResult) {
        val userModel: UserModel = respond.toUserModel()

        UserSession.cacheUser(verifyFunction.activity, userModel)
    }
}
