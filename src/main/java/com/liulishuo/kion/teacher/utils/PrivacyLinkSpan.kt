/*
 * Makes the policy title in the dialog text clickable: a tap opens the policy screen and sets the
 * shared flag that the confirm listener reports.
 */
package com.liulishuo.kion.teacher.utils

import android.text.style.ClickableSpan
import android.view.View
import com.liulishuo.kion.teacher.module.login.activity.policy.PrivacyPolicyActivity
import kotlin.jvm.internal.Ref

class PrivacyLinkSpan internal constructor(private val shower: PrivacyDialogShower, private val clickedFlag: Ref.BooleanRef) : ClickableSpan() {
  override fun onClick(widget: View) {
    PrivacyPolicyActivity.start(shower.task.context)
    clickedFlag.element = true
  }

}
