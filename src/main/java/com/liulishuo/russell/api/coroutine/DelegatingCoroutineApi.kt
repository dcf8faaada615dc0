package com.liulishuo.russell.api.coroutine

import com.liulishuo.russell.Authenticator

/**
 * Delegating wrapper for `CoroutineRussellApi`.
 */
internal class DelegatingCoroutineApi(delegate: Authenticator) :
  CoroutineRussellApi, Authenticator by delegate
