package com.liulishuo.russell.wechat

/**
 * The equivalent of [com.tencent.mm.opensdk.modelmsg.SendAuth.Resp]
 */
data class SendAuthResp(
    val code: String,
    val state: String?,
    val url: String?,
    val lang: String?
)
