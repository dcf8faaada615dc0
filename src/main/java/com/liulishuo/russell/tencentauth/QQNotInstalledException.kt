package com.liulishuo.russell.tencentauth

/**
 * QQ is not installed on the device.
 */
class QQNotInstalledException : Exception("qq is not installed")
