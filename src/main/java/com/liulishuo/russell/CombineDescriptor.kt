package com.liulishuo.russell

/**
 * Pairs two descriptors, and is itself a ProcessorDescriptor, so pairs can nest.
 */
data class CombineDescriptor(val left:ProcessorDescriptor, val right:ProcessorDescriptor):ProcessorDescriptor
