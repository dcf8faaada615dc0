/*
 * Models a processor as a function that takes a descriptor-carrying input, an Authenticator, a
 * Context and a callback, and returns a canceller. Infix combinators build new processors from it.
 * mapInput and mapOutput adapt plain values before or after this step. thenProcess and precedeWith
 * sequence it with another step. transformResult rewrites the final Either, failures included.
 */
package com.liulishuo.russell

import android.content.Context
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.map

abstract class Processor<in T, out R> :
        (ProcessorSuccess<T>, Authenticator, Context, (Either<Throwable, ProcessorSuccess<R>>) -> Unit) -> () -> Unit {

    /**
     * Runs this processor on a bare input; the callback gets the bare result (Authenticator.process).
     */
    open operator fun Authenticator.invoke(input: @UnsafeVariance T, android: Context, callback: (Either<Throwable, R>) -> Unit): () -> Unit =
        this@Processor.process(input, android, callback)

    infix fun <A> mapInput(transform: (Authenticator, A) -> @UnsafeVariance T): Processor<A, R> {
        return MapOperator(this, transform)
    }

    infix fun <A> mapOutput(transform: (Authenticator, R) -> A): Processor<T, A> {
        return MapOnSuccess(this, transform)
    }

    infix fun <A> thenProcess(g: (ProcessorSuccess<R>, Authenticator, Context, (Either<Throwable, ProcessorSuccess<A>>) -> Unit) -> (() -> Unit)): Processor<T, A> {
        return FlatMapDisposableOperator(this, g)
    }

    infix fun <A> precedeWith(g: (ProcessorSuccess<A>, Authenticator, Context, (Either<Throwable, ProcessorSuccess<@UnsafeVariance T>>) -> Unit) -> (() -> Unit)): Processor<A, R> {
        // The wrapped g runs first and its success becomes this processor's input, so the result
        // reads g, then this.
        return ProcessFunctionWrapper(g) thenProcess this
    }

    /**
     * Unlike mapOutput, the transform here also receives the Left, so it can turn a failure into a
     * success or replace the error.
     */
    infix fun <A> transformResult(transform: (Authenticator, Either<Throwable, R>) -> Either<Throwable, A>): Processor<T, A> {
        return MappedDisposableOperator(this, transform)
    }

    companion object {
        fun <T, R> create(
            process: (ProcessorSuccess<T>, Authenticator, Context, (Either<Throwable, ProcessorSuccess<R>>) -> Unit) -> (() -> Unit)
        ): Processor<T, R> {
            // Calling create is the same as constructing ProcessFunctionWrapper directly.
            return ProcessFunctionWrapper(process)
        }
    }
}

/**
 * A processor from a step written with the Authenticator as receiver: it gets the bare input and
 * answers with the bare result, which keeps the input's descriptors.
 */
fun <T, R> Processor(step: Authenticator.(T, Context, (Either<Throwable, R>) -> Unit) -> () -> Unit): Processor<T, R> =
    ProcessFunctionWrapper { input, authenticator, android, callback ->
        authenticator.step(input.result, android) { callback(it.map { result -> input.withResult(result) }) }
    }
