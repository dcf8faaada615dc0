/*
 * Passes the policy parsed from the asset fallback to the outer Single's emitter, which completes
 * the cache source's subscription.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer

internal class PrivacyPolicyEmitterAdapter(private val emitter: SingleEmitter<CheckPrivacyPolicyVo>) : Consumer<CheckPrivacyPolicyVo> {
  override fun accept(vo: CheckPrivacyPolicyVo) {
    emitter.onSuccess(vo)
  }
}
