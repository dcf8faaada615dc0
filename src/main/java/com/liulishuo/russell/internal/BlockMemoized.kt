/*
 * Adapts a plain function into Memoized by passing each compute call to block.
 */
package com.liulishuo.russell.internal

internal class BlockMemoized<A, B>(private val block: (A) -> B) : Memoized<A, B>() {
    override fun compute(arg: A): B = block(arg)
}
