/*
 * Declares hooks for completion and cancellation; CleanupStack adds methods that run them and a
 * factory.
 */
package com.liulishuo.russell.api.coroutine

interface CleanupRegistry {

    fun defer(block: () -> Unit)
    fun onCancel(block: () -> Unit)

    interface CleanupStack : CleanupRegistry {
        fun runCompletion()
        fun runCancellation()

        companion object {
            operator fun invoke(): CleanupStack = CleanupStackImpl()
        }
    }
}
