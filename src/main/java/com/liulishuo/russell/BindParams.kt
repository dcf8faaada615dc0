/*
 * Holds a code and a token together as one immutable value.
 */
package com.liulishuo.russell

data class BindParams(val code: String, val token: String)
