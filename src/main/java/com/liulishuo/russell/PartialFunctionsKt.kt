/*
 * Extension helpers for Processor: a tagged retryable builder, a logging wrapper that chains
 * fourteen error handlers into one partial function, an error-mapping wrapper and a conditional
 * tag operation. Both handler chains are assembled with PartialFunction.build. Each step replaces
 * the holder's rawProcessor with its previous value combined with one more handler.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.mapLeft

/**
 * The generator itself is stored in a TaggedBuilder under tag, not a processor it produced.
 */
fun <T, R> fromGenerator(tag: String, gen: () -> Processor<in T, out R>): RetryableBuilder<T, R> {
    return TaggedBuilder<T, R>(
        gen,
        tag
    )
}

fun <T, R> Processor<in T, out R>.withLogging(logger: (message: String) -> Unit): Processor<T, R> {
    // Each handler receives the holder it is being added to, so it can reach the assembled chain
    // through holder.processor, as ProcessorErrorHandler4 does to pass a root cause onward.
    val loggingHandler: PartialFunction<Throwable, Any?> = PartialFunction.build<Throwable, Any?> {
        it.rawProcessor = it.rawProcessor combine (ProcessorErrorHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (ProcessorErrorHandler2(it, logger))
        it.rawProcessor = it.rawProcessor combine (GeeTestExceptionHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (GeetestNotSupportedHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (WechatNotInstalledHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (WechatApiNotSupportedHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (WXAuthExceptionHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (WechatAuthCancelHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (QqLoginErrorHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (QqNotInstalledHandler3(it, logger))
        it.rawProcessor = it.rawProcessor combine (QQLoginCancelHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (QqMalformedHandler(it, logger))
        it.rawProcessor = it.rawProcessor combine (TencentNotReadyHandler2(it, logger))
        it.rawProcessor = it.rawProcessor combine (WeiboNotInitializedHandler2(it, logger))
    }

    // The chain is typed Throwable to Any? but is cast to Throwable to Throwable so asFunction
    // yields what DisposableLift takes; the cast is not checked at runtime.
    @Suppress("UNCHECKED_CAST")
    return DisposableLift(this, (loggingHandler as PartialFunction<Throwable, Throwable>).asFunction())
}

/**
 * Runs the receiver with the same input, authenticator and context, and hands each emitted result
 * through mapLeft with processError before it reaches callback.
 */
fun <T, R> Processor<in T, out R>.withErrorProcessing(processError: (t: Throwable) -> Throwable): Processor<T, R> = Processor.create { input: ProcessorSuccess<T>, authenticator: Authenticator, context: Context, callback: (Either<Throwable, ProcessorSuccess<R>>) -> Unit ->
    this@withErrorProcessing(input, authenticator, context) {
        // Success values pass through mapLeft unchanged, and an exception thrown by processError
        // is not caught here, so it escapes from the receiver's callback call instead of becoming
        // a Left.
        callback(it.mapLeft { throwable ->
            processError(throwable)
        })
    }
}

/**
 * Builds a separate chain from a second set of fourteen handlers, with log as the logging
 * function; unlike withLogging it returns the chain itself without wrapping any processor.
 */
internal fun createLogger(log: (msg: String) -> Unit) = PartialFunction.build<Throwable, Any?> {
    it.rawProcessor = it.rawProcessor combine (ProcessorErrorHandler4(it, log))
    it.rawProcessor = it.rawProcessor combine (RussellErrorHandler3(it, log))
    it.rawProcessor = it.rawProcessor combine (GeeTestExceptionHandler2(it, log))
    it.rawProcessor = it.rawProcessor combine (GeetestNotSupportedHandler3(it, log))
    it.rawProcessor = it.rawProcessor combine (WechatNotInstalledHandler3(it, log))
    it.rawProcessor = it.rawProcessor combine (WechatApiNotSupportedHandler2(it, log))
    it.rawProcessor = it.rawProcessor combine (WeChatAuthErrorHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (WeChatAuthCancelledHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (QqLoginErrorHandler3(it, log))
    it.rawProcessor = it.rawProcessor combine (QqNotInstalledHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (QqLoginCancelledHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (QqMalformedResponseHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (TencentNotReadyHandler(it, log))
    it.rawProcessor = it.rawProcessor combine (WeiboNotReadyHandler(it, log))
}

fun <T, R> Processor<in T, out R>.withCondition(condition: Boolean, msg: String): Processor<T, R> {
    val rawOperator = TaggedOperation<T, R>(msg, this)

    // TaggedOperation pairs msg with the receiver, and invoking it with condition produces the
    // returned processor; how the flag is used is decided by TaggedOperation.
    return rawOperator(condition)
}
