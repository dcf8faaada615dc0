/*
 * Emits the privacy policy saved in shared preferences and falls back to the bundled asset JSON
 * when nothing usable is cached.
 */
package com.liulishuo.kion.teacher.utils

import com.google.gson.Gson
import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import com.liulishuo.kion.teacher.utils.sp.SPKeyEnum
import com.liulishuo.kion.teacher.utils.sp.SharedPrefs
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object PrivacyPolicyCacheSource : SingleOnSubscribe<CheckPrivacyPolicyVo> {
  override fun subscribe(emitter: SingleEmitter<CheckPrivacyPolicyVo>) {
    val cacheValue = SharedPrefs.getDefaultString(SPKeyEnum.NewestPrivacyPolicy, "")
    // Unparseable JSON is treated like an empty cache instead of failing the Single.
    val vo: CheckPrivacyPolicyVo? = if (cacheValue.isNullOrEmpty()) null else try {
      Gson().fromJson(cacheValue, CheckPrivacyPolicyVo::class.java)
    } catch (e: Exception) {
      null
    }
    // A cached policy with empty content text also triggers the asset fallback, whose parser saves
    // the result as the newest policy.
    if (vo == null || vo.content?.content.isNullOrEmpty()) {
      DownloadPathHelper.readFileAsync("config/privacy_policy.json")
        .map(PrivacyPolicyParser)
        .subscribe(PrivacyPolicyEmitterAdapter(emitter))
    } else {
      emitter.onSuccess(vo)
    }
  }
}
