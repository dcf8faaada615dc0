/*
 * Works synchronously up to source: it builds the next result in place, then either forwards it
 * together with the caller's callback or reports a wrapped failure at once without invoking
 * source.
 */
package com.liulishuo.russell.tencentauth

import android.content.Context
import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.ProcessorException
import com.liulishuo.russell.ProcessorSuccess
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp
import com.liulishuo.russell.wrapWithDescriptors
import com.tencent.tauth.Tencent

/**
 * Pairs tencent with the incoming QQAuthorize and hands the pair to source.
 */
class TencentLoginProcessor(private val source: Processor<Any?, Any?>,
                            private val tencent: Tencent) : Processor<Any?, Any?>() {

  override fun invoke(success: ProcessorSuccess<Any?>,
                      authenticator: Authenticator,
                      context: Context,
                      callback: (Either<Throwable, ProcessorSuccess<Any?>>) -> Unit): () -> Unit =
      try {
        // The new result is a Pair with tencent first and the QQAuthorize second; a result of any
        // other type throws here and is caught below.
        Right(tencent to success.result as QQAuthorize)
      } catch (err: Throwable) {
        // The error carries the incoming descriptors.
        Left(ProcessorException.wrapWithDescriptors(err, success.descriptors))
      }.let {
        when (it) {
          is Left -> {
            callback(Left(it.value))
            // noOp is returned because source was never invoked.
            noOp
          }
          is Right -> source(success.withResult(it.value), authenticator, context, callback)
        }
      }
}
