/*
 * Pairs a numeric code with a message; the secondary constructor takes the enum's code and uses
 * "Unknown error" when the throwable or its message is null.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import java.io.Serializable

data class CallbackError(
        val code: Int,
        val message: String
) : Serializable {

    constructor(errorCode: CallbackErrorCode, error: Throwable?) : this(errorCode.code, error?.message ?: "Unknown error")
}
