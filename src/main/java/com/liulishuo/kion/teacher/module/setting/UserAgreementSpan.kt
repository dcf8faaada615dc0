/*
 * Click span for the service-agreement link on the About Us screen: a tap opens the service policy
 * page and then logs the click action through the owning activity.
 */
package com.liulishuo.kion.teacher.module.setting

import android.view.View
import com.liulishuo.kion.teacher.module.login.activity.policy.ServicePolicyActivity
import com.liulishuo.kion.teacher.utils.span.ClearFocusSpan
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

/**
 * @desc 用户协议点击事件
 */
class UserAgreementSpan(
        private val activity: AboutUsActivity
) : ClearFocusSpan() {

    override fun onClick(widget: View) {
        super.onClick(widget)
        ServicePolicyActivity.start(activity)
        activity.trackAction(UmsAction.CLICK_USER_AGREEMENT)
    }
}
