package com.liulishuo.russell

internal class TaggedRequestFactory(private val rawTag: String):
        RetryableBuilder<InitiateSms, RespondSMSWithoutCode> {
    override val tag = rawTag
    /**
     * Builds from smsFlow on each call; the tag is rawTag unchanged.
     */
    override fun build(): Processor<InitiateSms, RespondSMSWithoutCode> {
        return toSmsResponder(smsFlow)
    }
}
