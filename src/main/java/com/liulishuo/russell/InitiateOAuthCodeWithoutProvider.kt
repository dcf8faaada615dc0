/*
 * Holds the input for an OAuth-code login before a provider name is attached.
 */
package com.liulishuo.russell

data class InitiateOAuthCodeWithoutProvider(
  val appId: String,
  val code: String,
  val isSignUp: Boolean
)
