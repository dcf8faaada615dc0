/*
 * Makes a partial function total: inputs outside its domain come back unchanged.
 */
package com.liulishuo.russell

internal class HandlerFunction<T>(private val handler: PartialFunction<T, T>): (T) -> T {
    override fun invoke(p1: T): T {
        return if (handler.isDefinedAt(p1)) {
            handler(p1)
        } else {
            p1
        }
    }
}
