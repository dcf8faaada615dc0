/*
 * When run as an RxJava action, requests the newest privacy policy and hands it to a dialog shower
 * on the main thread.
 */
package com.liulishuo.kion.teacher.utils

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action

internal class PrivacyCheckTask(val context: Context) : Action {
  override fun run() {
    PrivacyPolicyManager.getNewestPrivacyPolicy()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(PrivacyDialogShower(this))
  }
}
