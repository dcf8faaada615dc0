/*
 * Implements the Left case of Either, where each fold overload calls the visitor's onLeft with the
 * stored value and any extra arguments.
 */
package com.liulishuo.russell.internal

/**
 * The right type is Nothing, so with Either's covariant parameters a Left<L> fits any Either<L,
 * R>.
 */
data class Left<L>(val value: L): Either<L, Nothing>() {
  override fun <O> fold(visitor: UnaryVisitor<L, Nothing, O>): O {
    return visitor.onLeft(value)
  }

  override fun <I, O> fold(visitor: OneArgVisitor<L, Nothing, I, O>, arg: I): O {
    return visitor.onLeft(value, arg)
  }

  override fun <I1, I2, O> fold(visitor: TwoArgVisitor<L, Nothing, I1, I2, O>, arg1: I1, arg2: I2): O {
    return visitor.onLeft(value, arg1, arg2)
  }

  override fun <I1, I2, I3, O> fold(visitor: ThreeArgVisitor<L, Nothing, I1, I2, I3, O>, arg1: I1, arg2: I2, arg3: I3): O {
    return visitor.onLeft(value, arg1, arg2, arg3)
  }
}
