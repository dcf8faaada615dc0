/*
 * Clickable span in LoginActivity's text. After the base ClearFocusSpan handling, it opens the
 * service policy screen and records a user-agreement click action.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.view.View
import com.liulishuo.kion.teacher.module.login.activity.policy.ServicePolicyActivity
import com.liulishuo.kion.teacher.utils.span.ClearFocusSpan
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

class UserAgreementSpan(private val activity: LoginActivity) : ClearFocusSpan() {
    override fun onClick(widget: View) {
        super.onClick(widget)

        ServicePolicyActivity.start(activity)

        activity.trackAction(UmsAction.CLICK_USER_AGREEMENT)
    }
}
