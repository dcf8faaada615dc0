/*
 * Exception with a fixed message for devices without WeChat API support.
 */
package com.liulishuo.russell.wechat

class WechatApiNotSupportedException : Exception("Wechat api is not supported on your device")
