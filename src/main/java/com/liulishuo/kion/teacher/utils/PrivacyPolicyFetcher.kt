/*
 * Rx flatMap step that turns a privacy policy version number into the Single from
 * PrivacyPolicyRepository.fetchPrivacyPolicy that loads that version's details.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.privacy.PrivacyPolicyRepository
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * desc   :  把获取到的隐私协议版本转换成获取协议详情的请求
 */
internal object PrivacyPolicyFetcher 
    : Function<Int, Single<CheckPrivacyPolicyVo>> {
    override fun apply(t: Int): Single<CheckPrivacyPolicyVo> {
        return PrivacyPolicyRepository.fetchPrivacyPolicy(t)
    }
}
