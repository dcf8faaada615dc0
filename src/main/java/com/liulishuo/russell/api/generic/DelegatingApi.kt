package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator

/**
 * Exposes [GenericApi] on top of an existing [Authenticator]; the authenticator members are delegated
 * and the generic API members come from the interface defaults.
 */
internal class DelegatingApi(
    private val delegate: Authenticator)
  : GenericApi, Authenticator by delegate
