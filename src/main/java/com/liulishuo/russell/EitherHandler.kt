/*
 * Unites two partial functions: the result is defined where either is, first wins on overlap, and
 * undefined inputs fall through to second.
 */
package com.liulishuo.russell

class EitherHandler<A, B>(private val first: PartialFunction<A, B>,
                          private val second: PartialFunction<A, B>): PartialFunction<A, B> {
    override fun isDefinedAt(v: A): Boolean {
        return first.isDefinedAt(v) || second.isDefinedAt(v)
    }

    override fun invoke(v: A): B {
        return if (first.isDefinedAt(v)) {
            first(v)
        } else {
            second(v)
        }
    }
}
