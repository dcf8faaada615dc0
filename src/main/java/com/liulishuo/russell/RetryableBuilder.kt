package com.liulishuo.russell

/**
 * Builds a processor and, on request, wraps it in a fixed chain of error handlers that may retry
 * through this builder.
 */
interface RetryableBuilder<T, R> : () -> BiProcessor<T, R>,
    (Boolean) -> BiProcessor<T, R> {
    val tag: String

    fun build(): BiProcessor<T, R>

    override fun invoke(): BiProcessor<T, R> {
        // Reads the global flag at each call, not once per builder.
        return invoke(Authenticator.errorHandlingEnabled)
    }

    override fun invoke(errorHandlingChain: Boolean): BiProcessor<T, R> {
        // build() runs on every invoke, so each call gets a new base processor.
        return build().let { base ->
            if (errorHandlingChain) ProcessorHolder2<T, R>().run {
                // Each handler is combined onto the holder's current rawProcessor, so the chain
                // grows in the order written here. errorHandlingChain is always true inside this
                // branch.
                rawProcessor = combine(
                    rawProcessor,
                    ProcessorErrorHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    RussellErrorHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    GeeTestErrorHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    GeetestNotSupportedHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    WechatNotInstalledHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    WechatApiUnsupportedHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    WxAuthErrorHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    WechatAuthCancelledHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    QqLoginErrorHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    QqNotInstalledHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    QqLoginCancelledHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    QqMalformedResponseHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    TencentApiNotReadyHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                rawProcessor = combine(
                    rawProcessor,
                    WeiboNotInitializedHandler(
                        processor = this,
                        rb = this@RetryableBuilder,
                        errorHandlingChain = errorHandlingChain))
                // base runs first, with the holder's composed handlers as the next step.
                CombinedProcessor(base, self.asFunction())
            } else base
        }
    }
}
