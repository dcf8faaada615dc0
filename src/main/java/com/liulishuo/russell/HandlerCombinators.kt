/*
 * combine joins handlers with the left one tried first; asFunction makes a same-type handler
 * total.
 */
package com.liulishuo.russell

infix fun <A, B> PartialFunction<A, B>.combine(g: PartialFunction<A, B>): PartialFunction<A, B> {
    return EitherHandler(this, g)
}

fun <A> PartialFunction<A, A>.asFunction(): (A) -> A {
    return HandlerFunction(this)
}
