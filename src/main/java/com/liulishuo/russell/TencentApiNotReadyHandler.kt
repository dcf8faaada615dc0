/*
 * Matches only TencentApiIsNotReadyException. Its invoke logs a fixed error message under the
 * builder's tag and rethrows the same exception, so the caller still sees the original failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.tencentauth.TencentApiIsNotReadyException

class TencentApiNotReadyHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val fallback: Boolean
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is TencentApiIsNotReadyException
    }

    override fun invoke(e: Any): Nothing {
        val ee = e as TencentApiIsNotReadyException
        val msg = "tencent api is not ready"
        Log.e(builder.tag, msg)
        throw ee
    }
}
