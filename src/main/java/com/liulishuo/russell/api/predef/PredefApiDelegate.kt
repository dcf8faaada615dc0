/*
 * Combines an Authenticator and a PredefAuthenticator into one PredefLoginApi by delegating each
 * interface's members.
 */
package com.liulishuo.russell.api.predef

import com.liulishuo.russell.Authenticator

class PredefApiDelegate internal constructor(
    internal val api: Authenticator,
    internal val storage: PredefAuthenticator
) : PredefLoginApi,
    Authenticator by api,
    PredefAuthenticator by storage
