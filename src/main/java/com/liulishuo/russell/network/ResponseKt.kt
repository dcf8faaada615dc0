/*
 * Turns a response into a failure when its code is non-null, wrapping code and error in a
 * RussellException; otherwise it returns the response unchanged.
 */
package com.liulishuo.russell.network

import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

fun <A : RussellResponse> A.toResult():
  Either<RussellException, A> =
  if (code != null) Left(RussellException(code, error)) else Right(this)
