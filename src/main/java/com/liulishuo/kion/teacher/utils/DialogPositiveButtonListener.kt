/*
 * DialogInterface button handler for the positive choice that only forwards to onConfirm when a
 * callback is present. Unlike the negative handler it calls no dismiss; a standard AlertDialog
 * button closes the dialog on its own after the click.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.content.DialogInterface

internal class DialogPositiveButtonListener(private val title: String?,
                                            private val message: String?,
                                            private val confirmText: String?,
                                            private val callback: DialogUtil.DialogActionListener?,
                                            private val context: Context,
                                            private val cancelText: String?,
                                            private val cancelable: Boolean?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback?.onConfirm(dialog)
    }

}
