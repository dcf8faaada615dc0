/*
 * Click span for the privacy-policy link on the About Us screen: a tap opens the privacy policy
 * page and then records the click through the owning activity.
 */
package com.liulishuo.kion.teacher.module.setting

import android.view.View
import com.liulishuo.kion.teacher.module.login.activity.policy.PrivacyPolicyActivity
import com.liulishuo.kion.teacher.utils.span.ClearFocusSpan
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

/**
 * @desc   隐私协议点击事件
 */
class PrivacyPolicySpan(
        private val activity: AboutUsActivity
) : ClearFocusSpan() {

    override fun onClick(widget: View) {
        super.onClick(widget)
        PrivacyPolicyActivity.start(activity)
        activity.trackAction(UmsAction.CLICK_PRIVACY)
    }
}
