/*
 * Groups numeric server error codes as companion object values.
 */
package com.liulishuo.kion.teacher.error.mapping

interface ErrorCodes {
    companion object {
        val INVALID_CODE = 11012
        val retryErrorCode = 10002
        val loginErrorCode = 11011
        val forbiddenErrorCode = 40003
    }
}
