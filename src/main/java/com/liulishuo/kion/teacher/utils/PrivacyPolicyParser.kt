/*
 * Parses policy JSON with Gson and saves the result as the newest policy before returning it, so
 * parsing also updates the stored policy.
 */
package com.liulishuo.kion.teacher.utils

import com.google.gson.Gson
import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import io.reactivex.functions.Function

internal object PrivacyPolicyParser : Function<String, CheckPrivacyPolicyVo> {
  override fun apply(json: String): CheckPrivacyPolicyVo {
    val fromJson = Gson().fromJson(json, CheckPrivacyPolicyVo::class.java)
    PrivacyPolicyManager.saveNewestPolicy(fromJson)
    return fromJson
  }

}
