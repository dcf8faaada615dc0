package com.liulishuo.russell.api.coroutine

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.api.coroutine.CleanupRegistry.CleanupStack
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Starts [block] asynchronously with a cleanup registry. When the job completes, the
 * cancel hooks run first if it was cancelled, then the deferred hooks always run.
 */
internal fun <T> CoroutineScope.asyncWithCleanup(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.(CleanupRegistry) -> T
) = CleanupStack().let { stack ->
    async(context, start) {
        // The block gets the same registry whose hooks the completion handler below runs.
        block(stack)
    }.also {
        // The handler fires once on any outcome. A failure other than cancellation runs only the
        // deferred hooks.
        it.invokeOnCompletion { e ->
            if (e is CancellationException) stack.runCancellation()
            stack.runCompletion()
        }
    }
}

/**
 * Exposes registration as a plain function value, so callers need no CleanupRegistry type.
 */
internal fun CleanupRegistry.asOnCancelFunction(): (() -> Unit) -> Unit = this::onCancel
internal fun CleanupRegistry.asDeferFunction(): (() -> Unit) -> Unit = this::defer

fun Authenticator.toCoroutineApi(): CoroutineRussellApi = DelegatingCoroutineApi(this)
