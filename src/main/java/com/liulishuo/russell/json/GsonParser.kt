/*
 * Parses JSON into a requested class with Gson, returning errors as Left instead of throwing.
 */
package com.liulishuo.russell.json

import android.util.MalformedJsonException
import com.google.gson.Gson
import com.liulishuo.russell.Parser
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

object GsonParser : Parser<Gson> {
  override fun <T> Gson.request(input: String, clazz: Class<T>): Either<Throwable, T> {
    return try {
      // a null result from Gson is reported as malformed input
      fromJson(input, clazz)
          ?.let { Right(it) } ?: Left(MalformedJsonException(input))
    } catch (e: Throwable) {
      // Any exception from Gson, such as a syntax error, becomes the Left value.
      Left(e)
    }
  }
}
