package com.liulishuo.russell

interface Operator {
    fun <T, R> lift(processor: DescriptorProcessor<T, out R>): DescriptorProcessor<T, R>

    fun <T, R> execute(
        chain: DescriptorProcessor<T, out R>,
        onComplete: GeetestVerifyFunction<T, R>
    ): () -> Unit

    companion object {
        /**
         * Calling Operator() builds a new StepProcessorRegistryImpl each time.
         */
        operator fun invoke(): Operator {
            return StepProcessorRegistryImpl()
        }
    }
}
