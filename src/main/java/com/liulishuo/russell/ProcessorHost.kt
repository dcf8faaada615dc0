/*
 * Exposes a processor; create wraps one in the internal ProcessorHolder.
 */
package com.liulishuo.russell

interface ProcessorHost<A, out B> {
    val processor: Processor<A, B>

    companion object {
        fun <A, B> create(processor: Processor<A, B>): ProcessorHost<A, B> = ProcessorHolder(processor)
    }
}
