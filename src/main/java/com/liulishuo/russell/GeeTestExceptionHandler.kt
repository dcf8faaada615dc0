package com.liulishuo.russell

/**
 * Handles a [GeeTestException]: reports its message to the error callback and rethrows it.
 */
class GeeTestExceptionHandler<out T>(
  private val holder: ProcessorHolder2<*, *>,
  private val errorCallback: (String) -> Unit
): PartialFunction<Throwable, T> {
  override fun isDefinedAt(x: Throwable): Boolean = x is GeeTestException

  /**
   * Only valid after isDefinedAt; any other throwable fails the cast.
   */
  override fun invoke(x: Throwable): T {
    val e = x as GeeTestException
    errorCallback("geetest exception: ${e.message}")
    // Always rethrows, so this never returns a T.
    throw e
  }
}
