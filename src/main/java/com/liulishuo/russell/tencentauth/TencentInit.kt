/*
 * Holds the appId and Android Context that are needed to create a Tencent instance.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context

data class TencentInit(val appId: String, val context: Context)
