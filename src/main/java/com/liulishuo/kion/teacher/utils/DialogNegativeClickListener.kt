/*
 * View click handler that dismisses the dialog, calls onCancel on the required callback, then
 * reports the click to the view tracker.
 */
package com.liulishuo.kion.teacher.utils

import android.app.Dialog
import android.view.View
import com.liulishuo.thanos.user.behavior.ViewEventTracker

internal class DialogNegativeClickListener(private val dialog: Dialog, private val callback: DialogUtil.DialogActionListener)
    : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        callback.onCancel(dialog)
        ViewEventTracker.reportViewClick(v)
    }
}
