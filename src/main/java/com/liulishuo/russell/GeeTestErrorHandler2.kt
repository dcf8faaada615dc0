/*
 * Matches only GeeTestException, logs its message through logger and rethrows the same exception,
 * so invoking it never produces a value.
 */
package com.liulishuo.russell

internal class GeeTestErrorHandler2(private val holder: ProcessorHolder2<*, *>, private val logger: (String) -> Unit) : PartialFunction<Any?, Any?> {
    override fun isDefinedAt(value: Any?): Boolean {
        return value is GeeTestException
    }

    override fun invoke(value: Any?): Any? {
        val exception = value as GeeTestException
        logger("geetest exception: ${exception.message}")

        throw exception
    }
}
