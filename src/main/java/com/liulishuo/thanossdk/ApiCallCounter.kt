/*
 * Counts API calls in flight with an atomic counter and runs an optional idle callback when the
 * count falls back to zero. Callers pair increase with decrease, and isZero reads the current
 * count.
 */
package com.liulishuo.thanossdk

import com.liulishuo.thanossdk.utils.ThanosSelfLog
import java.util.concurrent.atomic.AtomicInteger

internal object ApiCallCounter {
    private val callCount = AtomicInteger(0)
    private var idleCallback: Runnable? = null

    fun isZero(): Boolean {
        return callCount.get() == 0
    }

    fun increase() {
        val newValue = callCount.incrementAndGet()
        ThanosSelfLog.logVerboseLazy(TAG) {
            "ApiCallCounter.increase is called, newValue = $newValue"
        }
    }

    fun decrease() {
        val newValue = callCount.decrementAndGet()
        ThanosSelfLog.logVerboseLazy(TAG) {
            "ApiCallCounter.decrease is called, newValue = $newValue"
        }
        // Fires only when a decrease lands exactly on zero, e.g. 1 → 0. A decrease from 0 gives -1
        // and skips the callback.
        if (newValue == 0) {
            idleCallback?.run()
        }
    }

    fun setIdleCallback(idleCallback: Runnable?) {
        this.idleCallback = idleCallback
    }

    fun getIdleCallback(): Runnable? {
        return idleCallback
    }

    private const val TAG = "ApiCallCounter"
}
