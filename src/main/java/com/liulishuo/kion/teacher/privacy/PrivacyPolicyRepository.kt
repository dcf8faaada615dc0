package com.liulishuo.kion.teacher.privacy

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.network.RetrofitManager
import io.reactivex.J

object PrivacyPolicyRepository {

    fun fetchPrivacyPolicy(currentVersion: Int): J<CheckPrivacyPolicyVo> {
        // The caller's current version goes into the request path, and each result is persisted by
        // the mapper before it is emitted.
        return RetrofitManager.getService(PrivacyPolicyApi::class.java)
            .fetchPrivacyPolicy(currentVersion)
            .map(PrivacyPolicyMapper)
    }
}
