/*
 * Responds to the agreement checkbox being toggled: it clears focus from that checkbox in
 * LoginActivity and records a tracking action whose agree value is the new checked state as a
 * flag.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.widget.CheckBox
import android.widget.CompoundButton
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsValueHelper

internal class AgreeCheckedListener(
    private val loginActivity: LoginActivity
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, b: Boolean) {
        loginActivity.findViewById<CheckBox>(R.id.checkboxAgree).clearFocus()
        // The spread array holds a single pair, so each event carries only the agree key.
        loginActivity.trackActionPairs(UmsAction.CLICK_READ_AGREED_BUTTON, *arrayOf("agree" to UmsValueHelper.toFlagValue(b)))
    }
}
