/*
 * Shows the privacy update dialog unless the policy says the user already agreed; a null policy or
 * a null flag also shows it. The link span and the confirm listener share one flag, so confirming
 * can report whether the link was tapped.
 */
package com.liulishuo.kion.teacher.utils

import android.widget.TextView
import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.R
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class PrivacyDialogShower(val task: PrivacyCheckTask) : Consumer<CheckPrivacyPolicyVo?> {
  override fun accept(vo: CheckPrivacyPolicyVo?) {
    if (!(vo?.hasAgreedPrivacy ?: false)) {
      val clickedRef = Ref.BooleanRef()
      clickedRef.element = false
      val tipsDialog = DialogUtil.showTipsDialog(task.context, false, "", "同意《隐私政策》", PrivacyDialogListener(clickedRef))
      val tvTips = tipsDialog.findViewById<TextView>(R.id.tvTips)
      // The text is filled only when the dialog layout contains a tvTips view.
      tvTips?.run {
        SpanUtils.of(this)
          .append("感谢您使用本产品。为更好地保障您的个人隐私安全，我们对隐私政策进行了更新，其中具体阐述了将如何收集以及如何使用您的个人信息，请先认真阅读")
          .append("《隐私政策》")
          .setClickSpan(PrivacyLinkSpan(this@PrivacyDialogShower, clickedRef))
          .append("。如有任何疑问，可以拨打电话400-123-4567联系我们。如您同意以上政策内容，可以点击「同意《隐私政策》」并开始今天的练习。")
          .create()
      }
    }
  }
}
