/*
 * Dialog button handler with an empty body, shared as a single object.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
