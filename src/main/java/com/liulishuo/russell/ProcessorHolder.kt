package com.liulishuo.russell

/**
 * Holder returned by ProcessorHost.create; it only exposes the given processor.
 */
internal class ProcessorHolder<A, B>(override val processor: Processor<A, B>) : ProcessorHost<A, B>
