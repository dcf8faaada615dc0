/*
 * Caches one lazily computed value with double-checked locking around a volatile field.
 */
package com.liulishuo.russell.internal

internal open class LazyValue<T> {
    object Uninitialized

    @Volatile
    var value: Any? = Uninitialized

    /**
     * If gen throws, value stays Uninitialized and the next call retries; a null result is cached
     * like any other.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun getOrCompute(gen: () -> T): T = when (val current = value) {
        Uninitialized ->
            synchronized(this) {
                when (val latest = value) {
                    Uninitialized -> {
                        val o = gen()
                        value = o
                        o
                    }
                    else -> latest as T
                }
            }
        else -> current as T
    }
}
