/*
 * Positive-button handler of the update prompt. It logs which kind of prompt was accepted, option
 * 1 for an optional one or the forced event otherwise. It then opens the download dialog for the
 * app carried in the server response, while the prompt itself closes as a standard AlertDialog
 * button.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import android.content.DialogInterface
import com.liulishuo.kion.teacher.entity.server.home.VersionCheckResponse
import com.liulishuo.kion.teacher.utils.ums.UmsReporter
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

internal class UpdateConfirmClickListener(private val isUnforced: Boolean,
                                          private val context: Context,
                                          private val response: VersionCheckResponse)
    : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        if (isUnforced) {//根据强制更新类型更新
            UmsReporter.trackActionPairs(UmsAction.SELECT_UNFORCED_UPDATE_ALERT, "option" to "1")//选择可选升级
        } else {
            UmsReporter.trackActionPairs(UmsAction.SELECT_FORCE_UPDATE_ALERT)//选择强制升级
        }
        AppUpdateManager.showDownloadDialog(context, response.app)//展示下载文件的dialog界面
    }
}
