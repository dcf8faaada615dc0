/*
 * Fetches the privacy policy for a version through a Retrofit service, passing the response
 * through PrivacyPolicyMapper so it is saved before the Single emits it.
 */
package com.liulishuo.kion.teacher.privacy

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.network.RetrofitClient
import io.reactivex.Single

object PrivacyPolicyRepository {

    fun fetchPrivacyPolicy(currentVersion: Int): Single<CheckPrivacyPolicyVo> {
        return RetrofitClient.createService(PrivacyPolicyApi::class.java)
            .fetchPrivacyPolicy(currentVersion)
            .map(PrivacyPolicyMapper)
    }
}
