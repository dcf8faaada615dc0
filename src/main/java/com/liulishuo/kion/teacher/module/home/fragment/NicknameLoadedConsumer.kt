/*
 * Receives the profile that ProfileFragment.onResume loads, on the main thread, and writes its
 * name into the nickname view.
 */
package com.liulishuo.kion.teacher.module.home.fragment

import android.widget.TextView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import io.reactivex.functions.Consumer

internal class NicknameLoadedConsumer(private val profileFragment: ProfileFragment) :
    Consumer<ProfileWrapper> {

    override fun accept(wrapper: ProfileWrapper) {
        // A null profile, a null name or an empty name leaves the nickname that initViews set from
        // the session.
        if (wrapper.profile?.name?.isNotEmpty() == true) {
            profileFragment.apply {
                requireView().findViewById<TextView>(R.id.tvNickname).text = wrapper.profile.name
            }
        }
    }
}
