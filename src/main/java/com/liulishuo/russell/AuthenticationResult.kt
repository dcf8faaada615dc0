/*
 * Read-only typed view over an authentication map. Each property reads the map entry with its own
 * name, and equality and hashing depend only on the map.
 */
package com.liulishuo.russell

import androidx.annotation.Keep

@Keep
class AuthenticationResult(val map:Map<String, Any?>){
  /**
   * withDefault makes a missing key read as null instead of throwing NoSuchElementException, as
   * plain map delegation would.
   */
  private val defaultMap = map.withDefault {null}
  val accessToken:String? by defaultMap
  val avatar:String? by defaultMap
  val expiresAtSec:String? by defaultMap
  val expiresInSec:Int? by defaultMap
  val login:String? by defaultMap
  val nick:String? by defaultMap
  val refreshToken:String? by defaultMap

  override fun equals(other:Any?):Boolean {
    if (other === this) return true
    if (other !is AuthenticationResult) return false
    return this.map == other.map
  }

  override fun hashCode():Int = map.hashCode()
}
