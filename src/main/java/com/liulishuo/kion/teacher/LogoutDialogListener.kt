/*
 * Callbacks for the logout dialog: confirming opens login from the newest tracked activity and
 * clears the task, while cancelling does nothing.
 */
package com.liulishuo.kion.teacher

import android.content.DialogInterface
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.utils.DialogUtil

class LogoutDialogListener : DialogUtil.DialogActionListener {
  override fun onConfirm(dialog: DialogInterface) {
    LoginActivity.startLoginClearTask(BaseApplication.activityStack.last)
  }

  override fun onCancel(dialog: DialogInterface) {
  }
}
