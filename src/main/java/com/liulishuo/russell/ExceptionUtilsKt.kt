/*
 * An error is retryable when its root cause is a Marker, where a ProcessorException is first
 * unwrapped to its root cause. subscribeRecoverable forwards only those errors to g, but g still
 * gets the original wrapped throwable.
 */
package com.liulishuo.russell

fun <R> subscribeRecoverable(f: ((Throwable) -> Unit) -> R, g: (Throwable) -> Unit): R {
  return f { throwable ->
    val error = (throwable as? ProcessorException)
        ?.let(ProcessorException::findRootCause)
        ?: throwable
    if (error is Marker) {
      g(throwable)
    }
  }
}

fun Throwable.unwrap(): Throwable {
  return (this as? ProcessorException)
      ?.let(ProcessorException::findRootCause)
      ?: this
}

fun Throwable.isRetryable(): Boolean {
  return unwrap() is Marker
}
