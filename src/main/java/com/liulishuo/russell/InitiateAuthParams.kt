/*
 * Declares the pool, platform, device and sign-up values an auth initiation needs, with an open
 * Impl that stores them and can copy them from any implementation.
 */
package com.liulishuo.russell

import androidx.annotation.Keep

@Keep
interface InitiateAuthParams {
  val poolId: String
  val clientPlatform: String
  val deviceId: String
  val isSignUp: Boolean

  @Keep
  open class Impl(
    override val poolId: String,
    override val clientPlatform: String,
    override val deviceId: String,
    override val isSignUp: Boolean
  ) : InitiateAuthParams {
    constructor(from: InitiateAuthParams) : this(
      from.poolId, from.clientPlatform, from.deviceId, from.isSignUp
    )
  }
}
