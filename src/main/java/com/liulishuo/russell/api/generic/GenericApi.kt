/*
 * Lets a GenericApi implementation turn a chain of nested Processors, one to five stages deep,
 * into a cancelable handle with one step per stage. Each stage's Processor produces the Processor
 * for the next stage, and each optional callback receives an Either holding either a Throwable or
 * that stage's output. Every method only forwards to the top-level genericApiN function of the
 * same arity, passing itself as the Authenticator.
 */
package com.liulishuo.russell.api.generic

import com.liulishuo.russell.Authenticator
import com.liulishuo.russell.Processor
import com.liulishuo.russell.internal.Either

interface GenericApi : Authenticator {

  /**
   * this@GenericApi is needed because plain this would be the Processor receiver; callbacks
   * default to null, so they may be omitted.
   */
  fun <A, R> Processor<in A, out R>.genericApi1(callback: ((Either<Throwable, R>) -> Unit)? = null): StepCancelable<A> =
    genericApi1(this@GenericApi, callback)

  /**
   * callback1 sees the Processor for B after the first stage; callback2 sees the final R.
   */
  fun <A, B, R> Processor<in A, out Processor<in B, out R>>.genericApi2(
    callback1: ((Either<Throwable, Processor<in B, out R>>) -> Unit)? = null,
    callback2: ((Either<Throwable, R>) -> Unit)? = null
  ): BinaryStepCancelable<A, B> =
    genericApi2(this@GenericApi, callback1, callback2)

  fun <A, B, C, R> Processor<in A, out Processor<in B, out Processor<in C, out R>>>.genericApi3(
    callback1: ((Either<Throwable, Processor<in B, out Processor<in C, out R>>>) -> Unit)? = null,
    callback2: ((Either<Throwable, Processor<in C, out R>>) -> Unit)? = null,
    callback3: ((Either<Throwable, R>) -> Unit)? = null
  ): TernaryStepCancelable<A, B, C> = genericApi3(this@GenericApi, callback1, callback2, callback3)

  fun <A, B, C, D, R> Processor<in A,
    out Processor<in B, out Processor<in C, out Processor<in D, out R>>>>.genericApi4(
    callback1: ((Either<Throwable, Processor<in B, out Processor<in C, out Processor<in D, out R>>>>) -> Unit)? = null,
    callback2: ((Either<Throwable, Processor<in C, out Processor<in D, out R>>>) -> Unit)? = null,
    callback3: ((Either<Throwable, Processor<in D, out R>>) -> Unit)? = null,
    callback4: ((Either<Throwable, R>) -> Unit)? = null
  ): QuaternaryStepCancelable<A, B, C, D> = genericApi4(this@GenericApi, callback1, callback2, callback3, callback4)

  /**
   * The five-stage form returns ExecutableStep, typed on all five inputs A through E.
   */
  fun <A, B, C, D, E, R> Processor<in A,
    out Processor<in B, out Processor<in C, out Processor<in D, out Processor<in E, out R>>>>>.genericApi5(
    callback1: ((Either<Throwable, Processor<in B, out Processor<in C, out Processor<in D, out Processor<in E, out R>>>>>) -> Unit)? = null,
    callback2: ((Either<Throwable, Processor<in C, out Processor<in D, out Processor<in E, out R>>>>) -> Unit)? = null,
    callback3: ((Either<Throwable, Processor<in D, out Processor<in E, out R>>>) -> Unit)? = null,
    callback4: ((Either<Throwable, Processor<in E, out R>>) -> Unit)? = null,
    callback5: ((Either<Throwable, R>) -> Unit)? = null
  ): ExecutableStep<A, B, C, D, E> =
    genericApi5(this@GenericApi,
      callback1,
      callback2,
      callback3,
      callback4,
      callback5
    )
}
