/*
 * Matches only GeetestNotSupportedException and logs a fixed hint to use SmsWithGeetest rather
 * than the exception's message. It then rethrows the exception, so invoking it never returns
 * normally.
 */
package com.liulishuo.russell

class GeetestNotSupportedErrorHandler(private val holder: ProcessorHolder2<*, *>, private val logger: (String) -> Unit) : PartialFunction<Any?, Any?> {
    override fun isDefinedAt(value: Any?): Boolean {
        return value is GeetestNotSupportedException
    }

    override fun invoke(value: Any?): Any? {
        val exception = value as GeetestNotSupportedException
        logger("geetest is not enabled on your device, please use SmsWithGeetest instead")

        throw exception
    }
}
