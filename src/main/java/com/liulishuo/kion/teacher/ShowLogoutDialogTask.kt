/*
 * Runnable that shows the login-kick dialog on the newest tracked activity.
 */
package com.liulishuo.kion.teacher

import com.liulishuo.kion.teacher.utils.DialogUtil

object ShowLogoutDialogTask : Runnable {
  override fun run() {
    DialogUtil.showLoginKickDialog(BaseApplication.activityStack.last, LogoutDialogListener()).show()
  }
}
