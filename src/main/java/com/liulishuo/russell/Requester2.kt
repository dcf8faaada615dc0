package com.liulishuo.russell

import com.liulishuo.russell.internal.Either

/**
 * 請求器
 */
interface Requester2<A> {
    /**
     * Left holds the failure, Right the T value.
     */
    fun <T> A.request(input: String, clazz: Class<T>): Either<Throwable, T>
}
