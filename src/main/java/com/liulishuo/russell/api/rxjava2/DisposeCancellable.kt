/*
 * Adapts a plain dispose callback into an RxJava Cancellable that runs it on cancel.
 */
package com.liulishuo.russell.api.rxjava2

import io.reactivex.functions.Cancellable

internal class DisposeCancellable(private val dispose: () -> Unit) : Cancellable {
    override fun cancel() {
        dispose()
    }

}
