/*
 * Pairs a step's result with its descriptor list; withResult replaces only the result.
 */
package com.liulishuo.russell

data class ProcessorSuccess<out T>(
    val descriptors: List<ProcessorDescriptor>,
    val result: T
) {
    fun <R> withResult(value: R): ProcessorSuccess<R> {
        return ProcessorSuccess(descriptors, value)
    }
}
