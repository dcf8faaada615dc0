/*
 * Pairs a failure with the descriptor of the processor step it came from.
 */
package com.liulishuo.russell

class ProcessorException(override val cause: Throwable,
                         val descriptor: ProcessorDescriptor)
    : Exception("Processor Exception at $descriptor, caused by $cause", cause) {
    companion object
}
