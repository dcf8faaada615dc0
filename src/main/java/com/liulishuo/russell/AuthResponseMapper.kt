/*
 * Converts an AuthResponse into an AuthenticationResult held in an Either, with any failure
 * carried as Left.
 */
package com.liulishuo.russell

import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.bind
import com.liulishuo.russell.network.toResult

fun AuthResponse.toAuthenticationResult(): Either<Throwable, AuthenticationResult> {
    val authenticationResult = toResult()
        .bind<Throwable, AuthResponse, Map<String, Any?>> {
            // A response whose authenticationResult map is null becomes a Left holding
            // IllegalStateException with the whole response in its message, so the next bind never
            // runs.
            when (val ret = it.authenticationResult) {
                null -> Left(IllegalStateException("Malformed AuthResponse ${this@toAuthenticationResult}"))
                else -> Right(ret)
            }
        }
        .bind {
            Right(AuthenticationResult(it))
        }

    return authenticationResult
}
