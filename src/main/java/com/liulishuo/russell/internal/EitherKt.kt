/*
 * Extension helpers that treat Either as a result with Left as the failure side. Most pass a Left
 * through unchanged and apply their lambda only to a Right value. The Throwable-based helpers turn
 * thrown exceptions into Left values.
 */
package com.liulishuo.russell.internal

/**
 * point runs only on a Right; a Left is returned as is, so Left(e).bind { ... } stays Left(e).
 */
fun <L, R, U> Either<L, R>.bind(point: (R) -> Either<L, U>): Either<L, U> =
  when (this) {
    is Left -> this
    is Right -> point(value)
  }

fun <L, R, U> Either<L, R>.fold(left: (L) -> U, right: (R) -> U): U =
  when (this) {
    is Left -> left(value)
    is Right -> right(value)
  }

fun <L, R, L1, R1> Either<L, R>.biMap(left: (L) -> L1, right: (R) -> R1): Either<L1, R1> =
  when (this) {
    is Left -> Either.left<L1, R1>(left(value))
    is Right -> Either.right<L1, R1>(right(value))
  }

// Left inputs are passed on to the receiver, right values go through transform
fun <A, B, C, D> ((Either<A, B>) -> D).map(input: Either<A, C>, transform: (C) -> D): D =
  when (input) {
    is Left -> this(Left(input.value))
    is Right -> transform(input.value)
  }

/**
 * Rethrows the stored Throwable for a Left.
 */
fun <R> Either<Throwable, R>.getOrThrow(): R =
  when (this) {
    is Left -> throw value
    is Right -> value
  }

/**
 * Catches every Throwable, including Errors, and stores it as Left.
 */
fun <R> catching(block: () -> R): Either<Throwable, R> =
  try {
    Right(block())
  } catch (e: Throwable) {
    Left(e)
  }

/**
 * An existing Left passes through; an exception thrown by block becomes the new Left.
 */
fun <R, U> Either<Throwable, R>.mapCatching(block: (R) -> U): Either<Throwable, U> =
  when (this) {
    is Left -> this
    is Right -> try {
      Right(block(value))
    } catch (e: Throwable) {
      Left(e)
    }
  }

/**
 * Left(Left(x)) gives Left(x), Left(Right(y)) gives Right(y), and Right(y) stays Right(y).
 */
fun <L, R> Either<Either<L, R>, R>.flattenLeft(): Either<L, R> =
  when (this) {
    is Left -> value
    is Right -> this
  }

/**
 * Returns null for a Left and also for a Right holding null, since ?.let skips null and block is
 * not called.
 */
fun <L, R> Either<L, R>.ifRight(block: (R) -> Unit) : Unit? {
  return (this as? Right<R>)?.value?.let(block)
}

fun <L, R> Either<L, Either<L, R>>.flatten(): Either<L, R> =
  when (this) {
    is Left -> this
    is Right -> value
  }

fun <L, R> Either<L, R>.getOrElse(block: (L) -> R): R =
  when (this) {
    is Left -> block(value)
    is Right -> value
  }

/**
 * Returns null both for a Left and for a Right whose value is null.
 */
fun <R> Either<Throwable, R>.getOrNull(): R? =
  (this as? Right)?.value

fun <L, R> Either<L, R>.swap(): Either<R, L> =
  when (this) {
    is Right -> Left(value)
    is Left -> Right(value)
  }

fun <L, R, U> Either<L, R>.map(transform: (R) -> U): Either<L, U> =
  when (this) {
    is Left -> this
    is Right -> Right(transform(value))
  }

fun <L, R> Either<L, R>.isLeft(): Boolean = this is Left

fun <L, R> Either<L, R>.isRight(): Boolean = this is Right

fun <L, R, U> Either<L, R>.mapLeft(transform: (L) -> U): Either<U, R> =
  when (this) {
    is Right -> this
    is Left -> Left(transform(value))
  }

/**
 * A Left becomes Right(block(error)); if block throws, that new Throwable is returned as Left.
 */
fun <R> Either<Throwable, R>.recover(block: (Throwable) -> R): Either<Throwable, R> =
  try {
    Right(
        when (this) {
          is Left -> block(value)
          is Right -> value
        })
  } catch (e: Throwable) {
    Left(e)
  }

/**
 * left is called only when the receiver is null.
 */
inline fun <L, R> R?.fromNullable(left: (() -> L)): Either<L, R> {
  return when {
    this != null -> Right(this)
    else -> Left(left())
  }
}
