package com.liulishuo.kion.teacher.privacy

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import io.reactivex.functions.Function

// Stores the fetched privacy policy before handing it on unchanged.
internal object PrivacyPolicyMapper :
    Function<CheckPrivacyPolicyVo, CheckPrivacyPolicyVo> {

    /**
     * Runs once per emitted policy: the policy is saved before any subscriber sees it, and nothing
     * is saved when the request fails.
     */
    override fun apply(it: CheckPrivacyPolicyVo): CheckPrivacyPolicyVo {
        PrivacyPolicyManager.saveNewestPolicy(it)
        return it
    }
}
