package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either

/**
 * Mapping helpers for a [StepProcessor]: [mapInput] adapts the input of a processor,
 * [mapResult] transforms its result. The companion implements the interface with
 * these default implementations.
 */
interface Mapping {
  /**
   * Lets the helpers be used through Mapping.Companion without implementing Mapping.
   */
  companion object Companion: Mapping

  fun <T, R, A> StepProcessor<T, R>.mapResult(
      g: (Either<Throwable, R>) -> Either<Throwable, A>
  ): Authenticator.(T, Context, (Either<Throwable, A>) -> Unit) -> () -> Unit =
      { t, platform, f ->
        val authenticator = this
        with(this@mapResult) {
          // g sees every result, errors included, before f; the cancel function is returned
          // unchanged.
          authenticator.invoke(t, platform) { f(g(it)) }
        }
      }

  fun <T, R, A> StepProcessor<T, R>.mapInput(
      g: (A) -> T
  ): Authenticator.(A, Context, (Either<Throwable, R>) -> Unit) -> () -> Unit =
      { a, platform, f ->
        val authenticator = this
        with(this@mapInput) {
          // g runs synchronously before the request starts; if it throws, the exception leaves
          // this call instead of reaching f.
          authenticator.invoke(g(a), platform, f)
        }
      }
}
