/*
 * Handles RussellException alone: logs its code and msg on one line through logger, then rethrows
 * the same exception, so it never yields a result.
 */
package com.liulishuo.russell

import com.liulishuo.russell.network.RussellException

internal class RussellErrorHandler4(private val holder: ProcessorHolder2<*, *>, private val logger: (String) -> Unit) : PartialFunction<Any?, Any?> {
    override fun isDefinedAt(value: Any?): Boolean {
        return value is RussellException
    }

    override fun invoke(value: Any?): Any? {
        val exception = value as RussellException
        logger("russell error ${exception.code}: ${exception.msg}")

        throw exception
    }
}
