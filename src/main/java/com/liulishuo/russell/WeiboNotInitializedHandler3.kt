/*
 * Handles only WeiboNotInitializedException: invoke sends a fixed message to the callback and
 * rethrows the exception, so the error is reported yet never swallowed.
 */
package com.liulishuo.russell

import com.liulishuo.russell.weibo.WeiboNotInitializedException

class WeiboNotInitializedHandler3(private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit): PartialFunction<Any?, Maybe<Any?>> {

    override fun isDefinedAt(value: Any?): Boolean {
        return value is WeiboNotInitializedException
    }

    override fun invoke(value: Any?): Maybe<Any?> {
        val e = value as WeiboNotInitializedException
        callback("weibo is not initialized")
        throw e
    }

}
