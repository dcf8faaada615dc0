package com.liulishuo.russell.wechat

/**
 * Takes no arguments; its message is always the same fixed text.
 */
class WechatNotInstalledException : Exception("Wechat is not installed on your device")
