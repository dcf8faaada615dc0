/*
 * Declares a sealed Either whose fold overloads send its value to visitor interfaces with zero to
 * three extra arguments. Context can then be passed as arguments rather than captured in a lambda.
 */
package com.liulishuo.russell.internal

sealed class Either<out L, out R> {
  internal companion object {
    @JvmStatic
    fun <L, R> left(value: L) : Either<L, R> = Left(value)
    @JvmStatic
    fun <L, R> right(value: R) : Either<L, R> = Right(value)
  }

  /**
   * Each case calls exactly one of the visitor's methods, onLeft or onRight, and returns its
   * result.
   */
  abstract fun <O> fold(visitor: UnaryVisitor<L, R, O>) : O

  abstract fun <I, O> fold(visitor: OneArgVisitor<L, R, I, O>, arg: I) : O

  abstract fun <I1, I2, O> fold(visitor: TwoArgVisitor<L, R, I1, I2, O>,
                                arg1: I1, arg2: I2) : O

  abstract fun <I1, I2, I3, O> fold(visitor: ThreeArgVisitor<L, R, I1, I2, I3, O>,
                        arg1: I1, arg2: I2, arg3: I3) : O


  interface UnaryVisitor<in L, in R, O> {
    fun onLeft(value: L) : O
    fun onRight(value: R) : O
  }

  interface OneArgVisitor<in L, in R, I, O> {
    fun onLeft(value: L, arg: I) : O
    fun onRight(value: R, arg: I) : O
  }

  interface TwoArgVisitor<in L, in R, I1, I2, O> {
    fun onLeft(value: L, arg1: I1, arg2: I2) : O
    fun onRight(value: R, arg1: I1, arg2: I2) : O
  }

  interface ThreeArgVisitor<in L, in R, I1, I2, I3, O> {
    fun onLeft(value: L, arg1: I1, arg2: I2, arg3: I3) : O
    fun onRight(value: R, arg1: I1, arg2: I2, arg3: I3) : O
  }
}
