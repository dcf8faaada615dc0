/*
 * Acts on the ping result after code verification. An ok ping tracks "1" and loads the profile,
 * which is then handed to ProfileLoadedConsumer. Otherwise it tracks "0", shows a not-found toast
 * and logs the session out.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.login.error.LoginErrorHandler
import com.liulishuo.kion.teacher.entity.server.PingResponse
import com.liulishuo.kion.teacher.profile.ProfileRepository
import com.liulishuo.kion.teacher.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import unnamed.UserSession

class PingResponseConsumer(val activity: VerifyCodeActivity) : Consumer<PingResponse> {
    override fun accept(it: PingResponse) {
        if (it.ok) {
            activity.trackInputSmsCode("1")

            // observeOn keeps the navigation that follows on the main thread, and load errors go
            // to a toast consumer.
            ProfileRepository
                    .getProfile()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ProfileLoadedConsumer(this), LoginErrorHandler.ErrorToastConsumer())
        } else {
            activity.trackInputSmsCode("0")

            ToastUtil.show(R.string.login_verification_code_not_found)
            UserSession.logout(activity)
        }
    }
}
