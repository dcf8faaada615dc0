/*
 * Final step once the profile loads: it restarts the app to its home screen from the verify
 * activity, then finishes that activity, ignoring the profile value.
 */
package com.liulishuo.kion.teacher.module.login.activity

import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import io.reactivex.functions.Consumer

class ProfileLoadedConsumer(private val pingConsumer: PingResponseConsumer) : Consumer<ProfileWrapper> {
    override fun accept(it: ProfileWrapper?) {
        BaseApplication.restartToHome(pingConsumer.activity)

        pingConsumer.activity.finish()
    }
}
