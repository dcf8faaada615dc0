package com.liulishuo.russell.tencentauth

import com.liulishuo.russell.internal.Memoized
import com.tencent.tauth.Tencent

/**
 * `TencentInstanceProvider` creates the [Tencent] instance from a [TencentInit], wrapped by [Memoized].
 */
internal class TencentInstanceProvider : Memoized<TencentInit?, Tencent>() {
    /**
     * A null TencentInit throws; the instance is created with the application context, not the
     * passed context.
     */
    override fun compute(t: TencentInit?): Tencent =
        t?.let { (appId, context) ->
            Tencent.createInstance(appId, context.applicationContext)
        } ?: throw IllegalArgumentException(
            "Tencent is accessed before calling Tencent.createInstance")
}
