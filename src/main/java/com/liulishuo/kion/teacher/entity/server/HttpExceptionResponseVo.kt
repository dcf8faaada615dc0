/*
 * Parses an HTTP error body into a code and a message, then toasts the text tied to that code.
 * fromJson turns parse failures into null. handError looks the code up through build and shows
 * nothing when the result is Invalid.
 */
package com.liulishuo.kion.teacher.entity.server

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.liulishuo.kion.teacher.utils.ToastUtil

import java.io.Serializable

data class HttpExceptionResponseVo(@SerializedName("code") val code: Int? = 0,
                                   @SerializedName("message") val message: String? = ""
) : Serializable {

    companion object {
        /**
         * Malformed JSON returns null instead of throwing, and Gson also gives null for a null or
         * empty string.
         */
        fun fromJson(jsonString: String?): HttpExceptionResponseVo? {
            return try {
                Gson().fromJson(jsonString, HttpExceptionResponseVo::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun handError() {
        val handle = HttpExceptionResponseHandle.build(code)
        when (handle) {
            HttpExceptionResponseHandle.Invalid -> {
            }
            else -> ToastUtil.showToast(handle.toastString)
        }
    }

    enum class HttpExceptionResponseHandle(val code: Int, val toastString: String) {

        Invalid(-1, "");

        companion object {
            /**
             * Gives the first constant whose code equals the argument, and Invalid for a null code
             * or no match; build(-1) gives Invalid too.
             */
            fun build(code: Int?) =
                    values()
                            .filter {
                                val c = it.code
                                code != null && c == code
                            }
                            .run {
                                when (size) {
                                    0 -> Invalid
                                    else -> first()
                                }
                            }
        }
    }
}
