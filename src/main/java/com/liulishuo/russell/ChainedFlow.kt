package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

class ChainedFlow(
    private val outer: Processor,
    private val errorMapper: Function1<Throwable, Throwable>
) : Processor() {
  /**
   * Runs outer and passes on its success, or its failure after errorMapper maps it.
   */
  override fun invoke(
      success: ProcessorSuccess,
      authenticator: Authenticator,
      context: Context,
      callback: Function1<Either<Throwable, ProcessorSuccess>, Unit>
  ): Function0<Unit> {
    // Returned to the caller; once it is disposed, a late result from outer no longer reaches
    // callback.
    val disposable: CompositeDisposable = CompositeDisposable()
    disposable.addOrRun(outer.invoke(success, authenticator, context) { inner: Either<Throwable, ProcessorSuccess> ->
      if (!disposable.isDisposed) {
        var outcome: Either<Throwable, Any?>
        try {
          val innerResult: Either<Throwable, Any?> =
          when (inner) {
            is Right -> Right(inner.value.result)
            is Left -> inner
            else -> throw NoWhenBranchMatchedException()
          }
          // a failure is replaced by the mapped error
          val checked: Either<Throwable, Any?> =
          when (innerResult) {
            is Right -> innerResult
            is Left -> throw errorMapper.invoke(innerResult.value)
            else -> throw NoWhenBranchMatchedException()
          }
          outcome = checked
        } catch(error:Throwable) {
          // Catches both the mapped error and anything errorMapper itself throws.
          outcome = Left(error)
        }

        // A success is put back into inner via wrapValue, so callback still gets a
        // ProcessorSuccess.
        if(outcome is Right) outcome = inner.wrapValue(outcome.value)
        @Suppress("UNCHECKED_CAST")
        callback(outcome as Either<Throwable, ProcessorSuccess>)
      }
    })
    return disposable
  }
}
