/*
 * A function object that turns a raw string result into a typed one by parsing it with a Parser
 * and passing the outcome to compose. Transport failures pass through unchanged. A null body, or a
 * null result from the parser, becomes a MalformedJsonException.
 */
package com.liulishuo.russell.okhttp3

import android.util.MalformedJsonException

import com.liulishuo.russell.Parser
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

import okhttp3.Call

internal class DecodingResponseMapper<out T, out D : Any>(
  private val compose: (Either<Throwable, T>) -> Unit,
  private val call: Call,
  private val cb: (Either<Throwable, T>) -> Unit,
  private val decoderType: Parser<D>,
  private val decoder: D,
  private val clazz: Class<T>
) : (Either<Throwable, String?>) -> Unit {

  override fun invoke(o: Either<Throwable, String?>) {
    // The nested Either keeps a transport failure apart from the parser's own Either until both
    // are merged below.
    val decoded: Either<Throwable, Either<Throwable, T>> = when (o) {
      is Left -> o
      is Right -> {
        val value = o.value
        // request is called with the Parser as receiver and returns an Either or null. A null body
        // skips parsing and so also leads to the malformed case.
        val decodedValue = if (value != null) with(decoderType) { decoder.request(value, clazz) } else null
        // a missing body is reported as malformed JSON
        if (decodedValue != null) Right(decodedValue) else Left(MalformedJsonException(value))
      }
    }
    // The merge works like this: Left(e) stays Left(e), Right(Left(e)) becomes Left(e), and
    // Right(Right(t)) becomes Right(t).
    compose(
      when (decoded) {
        is Left -> decoded
        is Right -> decoded.value
      }
    )
  }

}
