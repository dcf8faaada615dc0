/*
 * Gives any Authenticator the default RxApi methods by forwarding every Authenticator member to
 * the wrapped delegate.
 */
package com.liulishuo.russell.api.rxjava2

import com.liulishuo.russell.Authenticator

class RxApiDelegate(private val delegate: Authenticator) : RxApi, Authenticator by delegate
