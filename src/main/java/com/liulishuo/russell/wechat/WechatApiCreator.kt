/*
 * Builds the WeChat IWXAPI from a WechatInit, using its application context and registering the
 * app id on the new instance; a null config throws IllegalArgumentException.
 */
package com.liulishuo.russell.wechat

import com.liulishuo.russell.internal.Memoized
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

internal class WechatApiCreator : Memoized<WechatInit?, IWXAPI>() {
    override fun compute(config: WechatInit?): IWXAPI = config
        ?.let {
            val (appId, debug, context) = it
            WXAPIFactory.createWXAPI(context.applicationContext, appId, debug).also {api ->
                api.registerApp(appId)
            }
        }
        ?: throw IllegalArgumentException("Wechat Api is accessed before calling WXAPIFactory.createWXAPI")
}
