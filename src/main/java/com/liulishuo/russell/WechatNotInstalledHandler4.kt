/*
 * A handler defined only for WechatNotInstalledException. It reports a fixed not-installed message
 * through errorCallback and rethrows the exception, so no value is returned.
 */
package com.liulishuo.russell

import com.liulishuo.russell.wechat.WechatNotInstalledException

class WechatNotInstalledHandler4<A, B>(private val processorHolder: ProcessorHolder2<*, *>,
                                    private val errorCallback: (String) -> Any?) : PartialFunction<B, B> {
    override fun isDefinedAt(v: B) = v is WechatNotInstalledException

    override fun invoke(v: B): B {
        val e = v as WechatNotInstalledException
        errorCallback("wechat is not installed on your device.")
        throw e
    }
}
