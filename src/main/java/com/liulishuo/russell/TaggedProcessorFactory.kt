/*
 * Keeps the tag given at construction; build passes geetestFlow to toSmsResponder.
 */
package com.liulishuo.russell

class TaggedProcessorFactory(private val initialTag: String) : RetryableBuilder<WithGeetest<InitiateSms>, RespondSMSWithoutCode> {
    override val tag: String = initialTag

    override fun build(): Processor<WithGeetest<InitiateSms>, RespondSMSWithoutCode> {
        return toSmsResponder(geetestFlow)
    }
}
