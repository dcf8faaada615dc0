/*
 * Runs block with a Receiver as its receiver and returns Unit, not the receiver.
 */
package com.liulishuo.russell.internal

fun <T : Receiver> T.apply(block : T.() -> Unit) {
    block()
}
