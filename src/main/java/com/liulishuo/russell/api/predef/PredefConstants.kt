/*
 * Holds settings for four providers, each in a nested holder that the outer class creates with
 * every field unset. The nested fields are vars, so callers fill them in after construction.
 */
package com.liulishuo.russell.api.predef

import androidx.annotation.Keep
import com.liulishuo.russell.internal.Receiver

/**
 * Constants that Russell have predefined.
 */
@Keep
data class PredefConstants(
        val wechat: Wechat = Wechat(),
        val qq: QQ = QQ(),
        val weibo: Weibo = Weibo(),
        val huawei: Huawei = Huawei()
) {

    /**
     * checkSignature starts false, while the other fields start null.
     */
    @Keep
    data class Wechat(
            var appId: String? = null,
            var scope: String? = null,
            var state: String? = null,
            var checkSignature: Boolean = false // Whether to check the signature.
    ) : Receiver

    /**
     * Has the same fields as Wechat, without checkSignature.
     */
    @Keep
    data class QQ(
            var appId: String? = null,
            var scope: String? = null,
            var state: String? = null
    ) : Receiver

    /**
     * Carries redirectUrl where the other holders carry state.
     */
    @Keep
    data class Weibo(
            var appId: String? = null,
            var scope: String? = null,
            var redirectUrl: String? = null
    ) : Receiver

    /**
     * Only an appId is kept here.
     */
    @Keep
    data class Huawei(
            var appId: String? = null
    ) : Receiver
}
