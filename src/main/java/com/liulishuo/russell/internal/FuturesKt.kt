package com.liulishuo.russell.internal

import java.util.concurrent.Future

/**
 * The block gets the completion function and returns a disposer for cancel.
 */
fun <T : Any> createFuture(cb: ((Either<Throwable, T>) -> Unit) -> () -> Unit): Future<T> =
        CallbackFuture(cb)
