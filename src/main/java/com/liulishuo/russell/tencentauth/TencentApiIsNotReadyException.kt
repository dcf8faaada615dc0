package com.liulishuo.russell.tencentauth

/**
 * The Tencent API instance has not been created yet.
 */
class TencentApiIsNotReadyException : Exception("tencent api is not ready")
