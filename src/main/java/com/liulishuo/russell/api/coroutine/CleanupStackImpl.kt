/*
 * Two lists hold completion and cancellation blocks; each run method invokes its own list in the
 * order the blocks were added, and never clears it.
 */
package com.liulishuo.russell.api.coroutine

import com.liulishuo.russell.api.coroutine.CleanupRegistry.CleanupStack
import java.util.concurrent.CopyOnWriteArrayList

internal class CleanupStackImpl : CleanupStack {

    /**
     * Copy-on-write lists let blocks be added during a run, which iterates a snapshot taken at its
     * start.
     */
    val cancelBlocks = CopyOnWriteArrayList<() -> Unit>()
    val completeBlocks = CopyOnWriteArrayList<() -> Unit>()

    override fun runCompletion() {
        completeBlocks.forEach { it() }
    }

    override fun runCancellation() {
        cancelBlocks.forEach { it() }
    }

    override fun defer(block: () -> Unit) {
        completeBlocks.add(block)
    }

    override fun onCancel(block: () -> Unit) {
        cancelBlocks.add(block)
    }
}
