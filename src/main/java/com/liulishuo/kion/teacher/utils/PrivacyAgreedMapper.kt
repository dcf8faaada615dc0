/*
 * Marks a privacy policy as agreed and hands it to PrivacyPolicyManager.saveNewestPolicy, which
 * persists it only when needUpdate is true and its content text is non-empty.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import io.reactivex.functions.Function

internal object PrivacyAgreedMapper : Function<CheckPrivacyPolicyVo, Unit> {
    override fun apply(newestPolicy: CheckPrivacyPolicyVo) {
       agreeAndSave(newestPolicy)
    }

    /**
     * 设置已同意协议并保存最新隐私信息
     */
    fun agreeAndSave(privacyPolicy: CheckPrivacyPolicyVo) {
        privacyPolicy.hasAgreedPrivacy = true
        PrivacyPolicyManager.saveNewestPolicy(privacyPolicy)
    }
}
