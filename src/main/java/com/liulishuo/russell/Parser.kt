/*
 * A receiver of type A parses an input string into an instance of clazz and reports failure as a
 * Left instead of a value.
 */
package com.liulishuo.russell

import com.liulishuo.russell.internal.Either

/**
 * 解析器
 */
interface Parser<A> {
    fun <T> A.request(input: String, clazz: Class<T>): Either<Throwable, T>
}
