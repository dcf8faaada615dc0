/*
 * A response base whose non-null code marks an error; both fields default to null.
 */
package com.liulishuo.russell.network

open class RussellResponse(
  val code: String? = null,
  val error: String? = null
)
