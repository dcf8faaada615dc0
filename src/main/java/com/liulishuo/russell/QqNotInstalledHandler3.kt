/*
 * Handles only QQNotInstalledException: reports a fixed message through errorCallback and then
 * rethrows the exception, so the failure keeps propagating after the message is sent.
 */
package com.liulishuo.russell

import com.liulishuo.russell.tencentauth.QQNotInstalledException

internal class QqNotInstalledHandler3(private val processorHolder: ProcessorHolder2<*, *>,
                                      private val errorCallback: (String) -> Unit) : PartialFunction<Throwable, Nothing> {
    override fun isDefinedAt(x: Throwable): Boolean {
        return x is QQNotInstalledException
    }

    override fun invoke(source: Throwable): Nothing {
        val cause = source as QQNotInstalledException
        val message = "qq is not installed on your device."
        errorCallback(message)
        throw cause
    }
}
