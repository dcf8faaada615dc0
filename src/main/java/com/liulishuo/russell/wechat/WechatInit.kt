package com.liulishuo.russell.wechat

import android.content.Context

/**
 * Represents a initialization request to wechat
 */
data class WechatInit(
    val appId: String,
    val checkSignature: Boolean = false,
    val context: Context
)
