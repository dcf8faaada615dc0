/*
 * Refreshes the login commit button after every text edit by calling
 * LoginActivity.updateCommitButton; the before and during callbacks do nothing.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.text.Editable
import android.text.TextWatcher

class LoginTextWatcher(private val loginActivity: LoginActivity) : TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        loginActivity.updateCommitButton()
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
