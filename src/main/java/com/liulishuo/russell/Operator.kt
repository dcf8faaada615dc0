/*
 * Declares lifting and executing of step processor chains. The companion's invoke makes Operator()
 * return a StepProcessorRegistryImpl.
 */
package com.liulishuo.russell

interface Operator {
    fun <T, R> lift(processor: StepProcessor<T, out R>): StepProcessor<T, R>

    fun <T, R> execute(
        chain: StepProcessor<T, out R>,
        onComplete: GeetestVerifyFunction<T, R>
    ): () -> Unit

    companion object {
        operator fun invoke(): Operator {
            return StepProcessorRegistryImpl()
        }
    }
}
