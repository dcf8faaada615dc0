/*
 * Serves as the dialog callback for the profile screen's logout confirmation, so signing out
 * happens only on confirm.
 */
package com.liulishuo.kion.teacher.module.home.fragment

import android.content.DialogInterface
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.utils.DialogUtil

/**
 * Confirming calls BaseApplication.logoutAndLaunchLogin(), and cancelling does nothing here.
 */
class LogoutConfirmListener : DialogUtil.DialogActionListener {
    override fun onConfirm(dialog: DialogInterface) {
        BaseApplication.logoutAndLaunchLogin()
    }

    /**
     * Does nothing, so cancelling leaves the user signed in.
     */
    override fun onCancel(dialog: DialogInterface) {
    }
}
