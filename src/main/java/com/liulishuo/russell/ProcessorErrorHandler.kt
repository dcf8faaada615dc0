/*
 * Partial handler for ProcessorException. It logs each flattened descriptor and the root cause,
 * runs the holder's processor on that cause if it accepts it, and always rethrows the original
 * exception.
 */
package com.liulishuo.russell

internal class ProcessorErrorHandler(
    private val holder: ProcessorHolder2<*, *>, private val callback: (String) -> Unit
) : PartialFunction<Throwable, String> {

  override fun invoke(value: Throwable): String {
    val processor = holder.processor
    // This cast holds only if isDefinedAt returned true first.
    val x = value as ProcessorException
    x.flattenDescriptors().forEach { callback("Processor error at $it") }
    val rootCause = x.findRootCause()
    if (processor.isDefinedAt(rootCause)) {
      try {
        processor(rootCause)
      } catch (e: Throwable) {
        // whatever the nested handler throws is swallowed; the outer error is rethrown below
      }
    } else {
      callback("caused by $rootCause")
    }
    // invoke never returns normally, so the declared String result is never produced.
    throw x
  }

  override fun isDefinedAt(value: Throwable): Boolean {
    return value is ProcessorException
  }
}
