/*
 * Handles the privacy update dialog's buttons. Confirming prefetches the policy and reports a
 * click event that records whether the policy link was opened, read from the shared flag.
 * Cancelling does nothing.
 */
package com.liulishuo.kion.teacher.utils

import android.content.DialogInterface
import com.liulishuo.kion.teacher.utils.ums.UmsReporter
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsValueHelper
import kotlin.jvm.internal.Ref

class PrivacyDialogListener internal constructor(private val clickedRef: Ref.BooleanRef) : DialogUtil.DialogActionListener {
  override fun onConfirm(dialog: DialogInterface) {
    PrivacyPolicyManager.prefetchPrivacyPolicy()
    UmsReporter.trackActionPairs(UmsAction.CLICK_PRIVACY_UPDATE,
      "read" to UmsValueHelper.toFlagValue(clickedRef.element)
    )
  }

  override fun onCancel(dialog: DialogInterface) {
  }
}
