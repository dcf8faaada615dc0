/*
 * Right wraps a success value and sends every fold variant to the visitor's onRight, passing any
 * extra arguments through unchanged.
 */
package com.liulishuo.russell.internal

data class Right<R>(val value: R) : Either<Nothing, R>() {
    /**
     * The left type is Nothing, so a Right fits any Either with that right type.
     */
    override fun <T> fold(visitor: UnaryVisitor<Nothing, R, T>): T = visitor.onRight(value)
    override fun <I, T> fold(visitor: OneArgVisitor<Nothing, R, I, T>, arg: I): T = visitor.onRight(value, arg)
    override fun <I1, I2, T> fold(visitor: TwoArgVisitor<Nothing, R, I1, I2, T>, arg: I1, arg2: I2): T = visitor.onRight(value, arg, arg2)
    override fun <I1, I2, I3, T> fold(visitor: ThreeArgVisitor<Nothing, R, I1, I2, I3, T>, arg: I1, arg2: I2, arg3: I3): T = visitor.onRight(value, arg, arg2, arg3)
}
