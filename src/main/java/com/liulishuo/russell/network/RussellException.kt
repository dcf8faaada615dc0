/*
 * An exception that carries an error code and an optional message, both shown in its text.
 */
package com.liulishuo.russell.network

class RussellException(
  val code: String,
  val msg: String?
) : Exception("Russell error $code: $msg")
