/*
 * Response body holding the raw authentication map, which may be null. @Keep stops shrinking tools
 * from removing or renaming it.
 */
package com.liulishuo.russell

import androidx.annotation.Keep
import com.liulishuo.russell.network.RussellResponse

@Keep
data class AuthResponse(
  val authenticationResult:Map<String, Any?>?
) : RussellResponse()
