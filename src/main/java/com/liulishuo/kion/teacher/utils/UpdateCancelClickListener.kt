/*
 * Negative-button handler of the optional update prompt: it closes the dialog and records option
 * 0. showUpdateDialog attaches it only to optional prompts.
 */
package com.liulishuo.kion.teacher.utils

import android.content.DialogInterface
import com.liulishuo.kion.teacher.utils.ums.UmsReporter
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

internal object UpdateCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
        UmsReporter.trackActionPairs(UmsAction.SELECT_UNFORCED_UPDATE_ALERT, "option" to "0")//已取消可选更新
    }
}
