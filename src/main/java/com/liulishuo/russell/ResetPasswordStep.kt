/*
 * Turns the String result of the previous step into a ResetPassword, combining it with the session
 * and sign-up flag from source, then hands it to the outer processor. If building the
 * ResetPassword throws, the error is wrapped with the current descriptors and sent straight to
 * callback. In that case a no-op cancel function is returned, because nothing asynchronous was
 * started.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right
import com.liulishuo.russell.internal.noOp

class ResetPasswordStep<R>(
    private val outer: Processor<ResetPassword, R>,
    private val source: ResetWithoutPassword
):Processor<String, R>() {

  override fun invoke(
      success:ProcessorSuccess<String>,
      authenticator: Authenticator,
      context: Context,
      callback: Function1<Either<Throwable, ProcessorSuccess<R>>, Unit>
  ): Function0<Unit> {
    // Used only on the failure path, where callback has already fired synchronously, so there is
    // nothing to cancel.
    val finishWith: (Either<Throwable, ProcessorSuccess<R>>) -> Function0<Unit> = {
      callback.invoke(it)
      noOp
    }

    var resetResult: Either<Throwable, ResetPassword>

    try{
      val resetPassword = ResetPassword(source.session,
          success.result,source.isSignUp)
      resetResult = Right(resetPassword)
    } catch(throwable:Throwable){
      resetResult = Left(throwable)
    }


    return when(resetResult) {
      is Left -> {
        val throwable = ProcessorException.wrapWithDescriptors(
            resetResult.value,
            success.descriptors)
        finishWith(Left(throwable))
      }
      is Right -> {
        val success = success.withResult(resetResult.value)
        // On success, the cancel function returned by outer becomes this step's cancel function.
        outer.invoke(success, authenticator, context, callback)
      }
    }
  }
}
