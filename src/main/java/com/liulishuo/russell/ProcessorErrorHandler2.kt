/*
 * Partial handler for ProcessorException. It reports each flattened descriptor through
 * errorCallback and passes the root cause to the holder's processor when that processor accepts
 * it. It then rethrows the same exception.
 */
package com.liulishuo.russell

class ProcessorErrorHandler2(
    private val holder: ProcessorHolder2<*, *>,
    private val errorCallback: (String) -> Unit
) : PartialFunction<Any, Nothing> {
    override fun isDefinedAt(e: Any): Boolean {
        return e is ProcessorException
    }

    override fun invoke(e: Any): Nothing {
        val processor = holder.processor
        val ee = e as ProcessorException
        ee.flattenDescriptors().forEach {
            errorCallback("Processor error at $it")
        }
        val cause = ee.findRootCause()
        // A cause that the holder's processor does not accept is only reported as text.
        if (processor.isDefinedAt(cause)) {
            // whatever the handler throws is dropped; the original exception is rethrown below
            try {
                processor.invoke(cause)
            } catch (ignored: Throwable) {
            }
        } else {
            errorCallback("caused by $cause")
        }
        throw ee
    }
}
