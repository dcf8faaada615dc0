package com.liulishuo.russell

import android.content.Context

/**
 * The generator is passed on uncalled, so TaggedBuilder decides when and how often a processor is
 * built.
 */
fun <T, R> fromGenerator(tag: String, gen: () -> Processor<in T, out R>): RetryableBuilder<T, R> {
    return TaggedBuilder<T, R>(
        gen,
        tag
    )
}

fun <T, R> Processor<in T, out R>.withLogging(logger: (message: String) -> Unit): Processor<T, R> {
    // Every handler gets the holder, not the chain so far, and reads holder.processor when it
    // runs, so it sees all the handlers added here.
    val loggingHandler: PartialFunction<Any, Any?> = PartialFunction.build<Any, Any?> {
        it.processor = it.processor combine (ProcessorErrorHandler(it, logger))
        it.processor = it.processor combine (ProcessorErrorHandler2(it, logger))
        it.processor = it.processor combine (GeeTestExceptionHandler(it, logger))
        it.processor = it.processor combine (GeetestNotSupportedHandler(it, logger))
        it.processor = it.processor combine (WechatNotInstalledHandler(it, logger))
        it.processor = it.processor combine (WechatApiNotSupportedHandler(it, logger))
        it.processor = it.processor combine (WechatAuthExceptionHandler(it, logger))
        it.processor = it.processor combine (WechatAuthCancelHandler(it, logger))
        it.processor = it.processor combine (QqLoginErrorHandler(it, logger))
        it.processor = it.processor combine (QqNotInstalledHandler3(it, logger))
        it.processor = it.processor combine (QQLoginCancelHandler(it, logger))
        it.processor = it.processor combine (QqMalformedHandler(it, logger))
        it.processor = it.processor combine (TencentNotReadyHandler2(it, logger))
        it.processor = it.processor combine (WeiboNotInitializedHandler2(it, logger))
    }

    return lift(loggingHandler.asFunction())
}

/**
 * Runs the receiver with the same input, authenticator and context, and hands each emitted result
 * through mapIfError with processError before it reaches callback.
 */
fun <T, R> Processor<in T, out R>.withErrorProcessing(processError: (t: Throwable) -> Throwable): Processor<T, R> = Processor.simple { input: T, authenticator: Authenticator, context: Context, callback: Emitter<R> ->
    this@withErrorProcessing(input, authenticator, context) {
        callback(mapIfError(it) { throwable ->
            processError(throwable)
        })
    }
}

/**
 * Builds the same kind of handler chain as withLogging, but from the given log function and
 * returns it unlifted.
 */
internal fun createLogger(log: (msg: String) -> Unit) = PartialFunction.build<Any?, Any?> {
    it.processor = it.processor combine (ProcessorErrorHandler2Logger(it, log))
    it.processor = it.processor combine (RussellErrorHandler3(it, log))
    it.processor = it.processor combine (GeeTestExceptionHandler2(it, log))
    it.processor = it.processor combine (GeetestNotSupportedHandler3(it, log))
    it.processor = it.processor combine (WechatNotInstalledHandler3(it, log))
    it.processor = it.processor combine (WechatApiNotSupportedHandler2(it, log))
    it.processor = it.processor combine (WeChatAuthErrorHandler(it, log))
    it.processor = it.processor combine (WeChatAuthCancelledHandler(it, log))
    it.processor = it.processor combine (QqLoginErrorHandler3(it, log))
    it.processor = it.processor combine (QqNotInstalledHandler(it, log))
    it.processor = it.processor combine (QqLoginCancelledHandler(it, log))
    it.processor = it.processor combine (QqMalformedResponseHandler(it, log))
    it.processor = it.processor combine (TencentNotReadyHandler(it, log))
    it.processor = it.processor combine (WeiboNotReadyHandler(it, log))
}

/**
 * msg becomes the tag of the operation, and the result depends on condition.
 */
fun <T, R> Processor<in T, out R>.withCondition(condition: Boolean, msg: String): Processor<T, R> {
    val rawOperator = TaggedOperation<T, R>(msg, this)

    return rawOperator(condition)
}
