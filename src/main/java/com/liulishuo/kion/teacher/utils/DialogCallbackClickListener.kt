/*
 * View click handler for a custom dialog button: it dismisses the dialog, then calls onConfirm if
 * a callback was given, then reports the click to the view tracker.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Dialog
import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class DialogCallbackClickListener(private val dialog: Dialog, private val callback: DialogUtil.DialogActionListener?)
    : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        callback?.onConfirm(dialog)
        ViewEventTracker.reportViewClick(v)
    }
}
