/*
 * Handles the get-code button on LoginActivity. It checks the phone field and the agreement
 * checkbox, records an analytics action with the agree flag, then asks the activity to request an
 * SMS code. Every exit path reports the click to ViewEventTracker before returning.
 */
package com.liulishuo.kion.teacher.module.login.activity

import android.view.View
import android.widget.CheckBox
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.customview.ClearEditText
import com.liulishuo.kion.teacher.utils.ToastUtil
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsValueHelper
import com.liulishuo.thanos.user.behavior.ViewEventTracker

class GetSmsCodeClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val phoneNumber: String = activity.findViewById<ClearEditText>(R.id.etPhoneNumber).text.toString()

        // Only length is checked here: ten characters stop with a toast, while eleven or more go
        // on.
        if (phoneNumber.length < 11) {
            ToastUtil.showToastOnMainThread(activity, "请输入11位数字的手机号")
            ViewEventTracker.reportViewClick(view)
            return
        }

        if (!(activity.findViewById<CheckBox>(R.id.checkboxAgree).isChecked)) {
            ToastUtil.showToastOnMainThread(activity, "需先阅读并同意使用协议和隐私政策")
            ViewEventTracker.reportViewClick(view)
            return
        }

        val agree: String = UmsValueHelper.toFlagValue(activity.findViewById<CheckBox>(R.id.checkboxAgree).isChecked)
        activity.trackActionPairs(UmsAction.GET_SMS_CODE, "agree" to agree)

        // The activity performs the network request; this listener only validates and tracks.
        activity.requestVerifyCode()

        ViewEventTracker.reportViewClick(view)
    }
}
