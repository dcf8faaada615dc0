/*
 * Adapts a Kotlin lambda to a Java Runnable that runs it on each run call.
 */
package com.liulishuo.russell

class BlockRunnable(private val block: () -> Unit) : Runnable {

    override fun run() {
        block()
    }

}
