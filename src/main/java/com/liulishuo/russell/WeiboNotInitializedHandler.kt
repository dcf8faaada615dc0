/*
 * Matches only WeiboNotInitializedException. Its invoke logs a fixed error under the builder's tag
 * via Android Log and rethrows the exception unchanged, so the caller still receives the original
 * failure.
 */
package com.liulishuo.russell

import android.util.Log
import com.liulishuo.russell.weibo.WeiboNotInitializedException

class WeiboNotInitializedHandler(
    private val holder: ProcessorHolder2<*, *>,
    private val builder: RetryableBuilder<*, *>,
    private val fallback: Boolean
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is WeiboNotInitializedException
    }

    override fun invoke(e: Any): Nothing {
        val ee = e as WeiboNotInitializedException
        val msg = "weibo is not initialized"
        Log.e(builder.tag, msg)
        throw ee
    }
}
