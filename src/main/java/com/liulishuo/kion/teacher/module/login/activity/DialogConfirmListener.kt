/*
 * Dialog button handler that finishes the VerifyCodeActivity it was built with, whichever button
 * was pressed.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.content.DialogInterface

class DialogConfirmListener(private val activity: VerifyCodeActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }
}
