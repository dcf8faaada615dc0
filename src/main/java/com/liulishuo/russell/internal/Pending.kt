/*
 * Holds the canceller of a CallbackFuture whose result has not arrived.
 */
package com.liulishuo.russell.internal

internal class Pending(val disposable: () -> Unit)
