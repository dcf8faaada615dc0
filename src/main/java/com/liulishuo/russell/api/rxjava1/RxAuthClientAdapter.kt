/*
 * Delegates Authenticator members to a wrapped instance while adding RxAuthClient's default
 * methods.
 */
package com.liulishuo.russell.api.rxjava1

import com.liulishuo.russell.Authenticator

internal class RxAuthClientAdapter internal constructor(
	private val delegate: Authenticator
) : Authenticator by delegate, RxAuthClient
