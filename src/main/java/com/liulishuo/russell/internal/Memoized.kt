/*
 * Caches the first result of a one-argument function in the LazyValue slot it inherits. Subclasses
 * supply compute, and invoke guards it with the same double-checked locking that getOrCompute
 * uses.
 */
package com.liulishuo.russell.internal

internal abstract class Memoized<A, B>
    : LazyValue<B>(), Function1<A, B> {

    companion object {
        fun <A, B> memoize(block: (A) -> B): Memoized<A, B> = BlockMemoized(block)
    }

    // Computes once on the first call; later calls return the cached result whatever the argument.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: A): B = when (val current = value) {
        Uninitialized ->
            synchronized(this) {
                when (val latest = value) {
                    Uninitialized -> {
                        val o = compute(p1)
                        value = o
                        o
                    }
                    else -> latest as B
                }
            }
        else -> current as B
    }

    /**
     * Runs at most once per instance unless it throws, which leaves the cache empty.
     */
    abstract fun compute(arg: A): B
}
