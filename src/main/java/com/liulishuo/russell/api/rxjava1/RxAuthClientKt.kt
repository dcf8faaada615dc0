package com.liulishuo.russell.api.rxjava1

import com.liulishuo.russell.Authenticator

/**
 * 转变为合法的[RxAuthClient]
 */
fun Authenticator.toRxAuthClient(): RxAuthClient = RxAuthClientAdapter(this)
