/*
 * As an RxJava function, turns an integer into the repository's privacy policy request and returns
 * that request as a Single.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.privacy.PrivacyPolicyRepository
import io.reactivex.Single
import io.reactivex.functions.Function

internal object PrivacyPolicyFetcher2 : Function<Int, Single<CheckPrivacyPolicyVo>> {
  override fun apply(it: Int): Single<CheckPrivacyPolicyVo> {
    return PrivacyPolicyRepository.fetchPrivacyPolicy(it)
  }

}
