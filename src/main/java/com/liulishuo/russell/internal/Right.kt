package com.liulishuo.russell.internal

internal data class Right<R>(val value: R) : Either<Nothing, R>() {
    /**
     * Hands the held value and extra arguments unchanged to onRight; the caller picks T.
     */
    override fun <T : Any> fold(visitor: UnaryVisitor): T = visitor.onRight(value)
    override fun <T : Any> fold(visitor: OneArgVisitor, arg: Any?): T = visitor.onRight(value, arg)
    override fun <T : Any> fold(visitor: TwoArgVisitor, arg: Any?, arg2: Any?): T = visitor.onRight(value, arg, arg2)
    override fun <T : Any> fold(visitor: ThreeArgVisitor, arg: Any?, arg2: Any?, arg3: Any?): T = visitor.onRight(value, arg, arg2, arg3)
}
