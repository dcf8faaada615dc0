/*
 * Maps a privacy-policy check response to its version number as an RxJava Function, falling back
 * to 0 when the content or version is null.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.data.server.login.CheckPrivacyPolicyVo
import io.reactivex.functions.Function

object PrivacyPolicyVersionMapper : Function<CheckPrivacyPolicyVo, Int> {

    @Throws(Exception::class)
    override fun apply(t: CheckPrivacyPolicyVo): Int {
        return extractVersion(t)
    }

    fun extractVersion(vo: CheckPrivacyPolicyVo): Int {
        return vo.content?.version ?: 0
    }
}
