/*
 * Turns a callback-style task into a blocking Future. The constructor starts the task, giving it a
 * sink for one Either result, and keeps the canceller it returns. A state field under lock moves
 * once from its start value to either the delivered Either or a cancelled marker. Each move
 * releases the semaphore so that every waiting get wakes and reads the final state.
 */
package com.liulishuo.russell.internal

import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class CallbackFuture<T>(
        private val callback: ((Either<Throwable, T>) -> Unit) -> () -> Unit) : Future<T> {
    private val lock = Any()
    private val semaphore = Semaphore(0)

    /**
     * Holds Singleton before the callback returns, then a Pending with the canceller, then an
     * Either or DisposedMarker.
     */
    @Volatile
    private var state: Any = Singleton

    init {
        // Only the first result delivered before completion or cancellation is kept; waiters are then released.
        val disposer = callback { either ->
            if (state is Pending || state === Singleton) {
                synchronized(lock) {
                    when (state) {
                        is Pending, Singleton -> {
                            state = either
                            semaphore.release(Int.MAX_VALUE)
                        }
                    }
                }
            }
        }
        // If the callback delivered its result synchronously, state is already an Either and must
        // not be replaced by Pending.
        synchronized(lock) {
            if (state === Singleton) state = Pending(disposer)
        }
    }

    /**
     * Only a Pending future can be cancelled: the canceller runs, waiters are released and later
     * results are dropped, since the sink accepts only Pending or Singleton.
     */
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean =
        if (state is Pending) {
            synchronized(lock) {
                when (val theState = state) {
                    is Pending -> {
                        theState.disposable()
                        state = DisposedMarker
                        semaphore.release(Int.MAX_VALUE)
                        true
                    }
                    else -> false
                }
            }
        } else {
            false
        }

    /**
     * A result already present returns at once without touching the semaphore; otherwise the
     * permit released on completion or cancellation wakes this call.
     */
    override fun get(): T {
        synchronized(lock) {
            when (val theState = state) {
                is Right<*> -> return theState.value as T
                is Left<*> -> throw theState.value as Throwable
                else -> {}
            }
        }
        // Blocks until a result has been delivered or the future is cancelled.
        semaphore.acquire()
        return synchronized(lock) {
            when (val finalState = state) {
                is Right<*> -> finalState.value as T
                is Left<*> -> throw finalState.value as Throwable
                DisposedMarker -> throw CancellationException("future was cancelled")
                else -> error("contract broken, final state is $state")
            }
        }
    }

    override fun get(timeout: Long, unit: TimeUnit?): T {
        synchronized(lock) {
            when (val theState = state) {
                is Right<*> -> return theState.value as T
                is Left<*> -> throw theState.value as Throwable
                else -> {}
            }
        }
        // A null unit is passed straight to tryAcquire; the result check after this wait runs only
        // if a permit arrived in time.
        if (!semaphore.tryAcquire(timeout, unit)) {
            throw TimeoutException("time out when getting from future")
        }
        return synchronized(lock) {
            when (val finalState = state) {
                is Right<*> -> finalState.value as T
                is Left<*> -> throw finalState.value as Throwable
                DisposedMarker -> throw CancellationException("future was cancelled")
                else -> error("contract broken, final state is $state")
            }
        }
    }

    /**
     * A future counts as cancelled only after cancel took it out of Pending.
     */
    override fun isCancelled(): Boolean = synchronized(lock) {
        state
    } == DisposedMarker

    /**
     * Done covers both outcomes: a delivered Either, including a failure, or cancellation.
     */
    override fun isDone(): Boolean = synchronized(lock) {
        state
    }.let { it is Either<*, *> || it == DisposedMarker }
}
