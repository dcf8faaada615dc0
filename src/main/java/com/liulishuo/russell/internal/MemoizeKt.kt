/*
 * Package-level shortcut to Memoized.memoize, typed as a plain function.
 */
package com.liulishuo.russell.internal

internal fun <A, B> memoize(block: (A) -> B): (A) -> B =
        Memoized.memoize(block)
