/*
 * Submits the entered code to VerifyCodeActivity.verifyCode once the field holds six characters;
 * the other two callbacks are empty.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.text.Editable
import android.text.TextWatcher

class CodeInputWatcher(private val activity: VerifyCodeActivity) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        // A null editable fails this check, and any length other than exactly six submits nothing.
        if (editable?.length == 6) {
            activity.verifyCode(editable.toString())
        }
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
