package com.liulishuo.russell

/**
 * Pairs two descriptors, and is itself a StepDescriptor, so pairs can nest.
 */
data class CombineDescriptor(val left:StepDescriptor, val right:StepDescriptor):StepDescriptor
