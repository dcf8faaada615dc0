/*
 * Builds a processor and, when error handling is requested, wraps it together with a chain of
 * error handlers assembled in a shared holder. Invoking with no argument follows
 * Authenticator.errorHandlingEnabled; passing a flag overrides it. Each handler receives the
 * holder, this builder and the flag. The holder's combined typed processor is then turned into a
 * function and lifted with the base processor by DisposableLift.
 */
package com.liulishuo.russell

interface RetryableBuilder<T, R> : () -> Processor<T, R>,
    (Boolean) -> Processor<T, R> {
    val tag: String

    /**
     * Called anew on every invoke, so each call starts from a fresh base processor.
     */
    fun build(): Processor<T, R>

    override fun invoke(): Processor<T, R> {
        // The global flag is read at each call, so a change affects only processors built
        // afterwards.
        return invoke(Authenticator.errorHandlingEnabled)
    }

    override fun invoke(errorHandlingChain: Boolean): Processor<T, R> {
        // With the flag false the base processor is returned as built, with no handlers attached.
        return build().let { base ->
            if (errorHandlingChain) ProcessorHolder2<Throwable, Any?>().run {
                // Inside run, this is the holder while this@RetryableBuilder is the builder, so
                // each handler gets both plus the same flag.
                rawProcessor = rawProcessor combine (
                    ProcessorErrorHandler3(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    RussellErrorHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    GeeTestErrorHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    GeetestNotSupportedHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    WechatNotInstalledHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    WechatApiUnsupportedHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    WxAuthErrorHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    WechatAuthCancelledHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    QqLoginErrorHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    QqNotInstalledHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    QqLoginCancelledHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    QqMalformedResponseHandler2(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    TencentApiNotReadyHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                rawProcessor = rawProcessor combine (
                    WeiboNotInitializedHandler(
                        this,
                        this@RetryableBuilder,
                        errorHandlingChain))
                // The cast is unchecked and assumes the assembled chain maps a Throwable to a
                // Throwable; DisposableLift pairs that function with the base processor.
                @Suppress("UNCHECKED_CAST")
                DisposableLift(base, (typedProcessor as PartialFunction<Throwable, Throwable>).asFunction())
            } else base
        }
    }
}
