package com.liulishuo.russell

class TaggedProcessorFactory(private val initialTag: String) : RetryableBuilder<RespondSMSWithoutCode> {
    override val tag: String = initialTag

    /**
     * Every build reads verifyProcessor again; the tag stays the constructor value.
     */
    override fun build(): Processor<GeetestContext<GeetestId<out Requestable>>, RespondSMSWithoutCode> {
        return getGeetestFlow().verifyProcessor
    }
}
