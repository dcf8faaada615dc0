/*
 * Pairs an input, given through call, with a step function or error, given through onCallback, and
 * runs them together once both have arrived, in either order. The fields input and prev are slots
 * that move from PendingState to a stored value to CompletedState. The second arrival takes both
 * values under the object's lock, marks both slots completed and passes them to deliver.
 * disposeAll hooks the shared composite so that disposing it also completes the call, after which
 * call and onCallback do nothing.
 */
package com.liulishuo.russell.api.generic

import android.content.Context
import com.liulishuo.russell.internal.CompositeDisposable
import com.liulishuo.russell.internal.Disposable
import com.liulishuo.russell.internal.Either
import com.liulishuo.russell.internal.Left
import com.liulishuo.russell.internal.Right

abstract class GenericApiCall<A, R> {

    private object PendingState

    private object CompletedState

    /**
     * Holds PendingState, the latest Triple passed to call, or CompletedState.
     */
    @Volatile
    private var input: Any = PendingState

    /**
     * Starts as PendingState, copied from input, and later holds the Either from onCallback or
     * CompletedState.
     */
    private var prev: Any = input

    abstract val disposable: CompositeDisposable

    // Registers a disposer that marks this call completed when the disposable is disposed.
    fun disposeAll() {
        val composite = disposable
        // Checked once without the lock and again under the composite's lock; when handlers is
        // EmptyMarker, nothing is registered.
        if (composite.handlers != CompositeDisposable.EmptyMarker) {
            synchronized(composite) {
                val state = composite.handlers
                if (state != CompositeDisposable.EmptyMarker) {
                    val onDispose: Disposable = {
                        synchronized(this) {
                            input = CompletedState
                            prev = CompletedState
                        }
                    }
                    // Builds a new list with onDispose appended; inside the lambda, this is the
                    // GenericApiCall, so it locks the same monitor as call and onCallback.
                    composite.handlers = (state as List<Disposable>) + onDispose
                }
            }
        }
    }

    fun call(input: A, android: Context, callback: (Either<Throwable, R>) -> Unit) {
        // Fast exit without the lock, checked again under the lock because the other side may
        // finish in between.
        if (prev === CompletedState || this.input === CompletedState) {
            return
        }

        val thisInput: Triple<A, Context, (Either<Throwable, R>) -> Unit>
        val thisCallback: Either<Throwable, (A, Context, (Either<Throwable, R>) -> Unit) -> Disposable>
        synchronized(this) {
            if (prev === CompletedState || this.input === CompletedState) {
                return
            }
            thisInput = Triple(input, android, callback)
            // With no output yet, the input is stored and the method waits; a second call before
            // onCallback replaces it, so the latest input wins.
            if (prev === PendingState) {
                this.input = thisInput
                return
            }
            thisCallback = prev as Either<Throwable, (A, Context, (Either<Throwable, R>) -> Unit) -> Disposable>
            prev = CompletedState
            this.input = CompletedState
        }

        // Runs outside the synchronized block, so the step function and callback never run while
        // this monitor is held.
        deliver(thisCallback, thisInput)
    }

    fun onCallback(output: Either<Throwable, (A, Context, (Either<Throwable, R>) -> Unit) -> Disposable>) {
        // Once an output is stored, later outputs are dropped, so the first onCallback made before
        // call is the one used.
        if (prev !== PendingState || input === CompletedState) {
            return
        }

        val lastInput: Triple<A, Context, (Either<Throwable, R>) -> Unit>
        synchronized(this) {
            if (prev !== PendingState || input === CompletedState) {
                return
            }
            if (input === PendingState) {
                // no input yet, keep the output until call() arrives
                prev = output
                return
            }
            // Reached when call came first: for example, call(a, ctx, cb) followed by
            // onCallback(Right(f)) ends by running f(a, ctx, cb).
            lastInput = input as Triple<A, Context, (Either<Throwable, R>) -> Unit>
            input = CompletedState
            prev = CompletedState
        }

        deliver(output, lastInput)
    }

    private fun deliver(
        output: Either<Throwable, (A, Context, (Either<Throwable, R>) -> Unit) -> Disposable>,
        lastInput: Triple<A, Context, (Either<Throwable, R>) -> Unit>
    ) {
        val (input, context, callback) = lastInput
        // A Left goes straight to the caller's callback; a Right's function runs with the stored
        // input, and the Disposable it returns joins the composite.
        when (output) {
            is Left -> {
                callback(Left(output.value))
            }
            is Right -> {
                disposable.add(output.value(input, context, callback))
            }
        }
    }

}
