/*
 * DialogInterface button handler for the negative choice: it dismisses the dialog and then calls
 * onCancel when a callback is present. onClick reads only the callback, not the other constructor
 * values or which button fired.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.content.DialogInterface

internal class DialogNegativeButtonListener(private val title: String?,
                                            private val message: String?,
                                            private val confirmText: String?,
                                            private val callback: DialogUtil.DialogActionListener?,
                                            private val context: Context,
                                            private val cancelText: String?,
                                            private val cancelable: Boolean?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        callback?.onCancel(dialog)
    }

}
