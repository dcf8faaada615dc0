/*
 * Closed set of app error types, each throwable as an Exception.
 */
package com.liulishuo.kion.teacher.net.error

sealed class Errors : java.lang.Exception() {
  object ConnectFailedException : Errors()
  object SubjectDataInvidException : Errors()
  data class AuthorizationError(val timeStamp: Long) : Errors()
}
