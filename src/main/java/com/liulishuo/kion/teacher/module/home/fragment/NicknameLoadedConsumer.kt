package com.liulishuo.kion.teacher.module.home.fragment

import com.liulishuo.kion.teacher.entity.local.user.ProfileWrapper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_my_profile.*

internal class NicknameLoadedConsumer(private val profileFragment: ProfileFragment) :
    Consumer<ProfileWrapper> {

    override fun accept(wrapper: ProfileWrapper) {
        // A missing profile or an empty name leaves the nickname already shown from the session
        // unchanged.
        if (wrapper.profile?.name?.isNotEmpty() == true) {
            profileFragment.apply {
                tvNickname.text = wrapper.profile.name
            }
        }
    }
}
