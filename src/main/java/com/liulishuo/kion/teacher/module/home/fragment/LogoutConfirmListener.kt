package com.liulishuo.kion.teacher.module.home.fragment

import android.content.DialogInterface
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.utils.DialogUtil

/**
 * Confirming calls BaseApplication.logout(), and cancelling does nothing here.
 */
class LogoutConfirmListener : DialogUtil.DialogActionListener {
    override fun onConfirm(dialog: DialogInterface) {
        BaseApplication.logout()
    }

    override fun onCancel(dialog: DialogInterface) {
    }
}
