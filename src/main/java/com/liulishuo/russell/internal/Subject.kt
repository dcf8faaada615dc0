/*
 * Broadcasts each invoked value to the current set of observer functions and returns an
 * unsubscribe function from subscribe. One lock guards the observer set, and a second one
 * serializes whole notification rounds.
 */
package com.liulishuo.russell.internal

import java.util.concurrent.locks.ReentrantLock

internal class Subject<T> : Subscribable<T>, Function1<T, Unit> {
    private val notifyLock = ReentrantLock()
    private val observersLock = ReentrantLock()

    private var observers: Set<(T) -> Unit> = emptySet()

    private fun notifyObservers(o: T) {
        notifyLock.lock()
        observersLock.lock()
        // A snapshot is taken, so subscribing or unsubscribing during delivery affects only later
        // rounds.
        val iterable = observers.toList()
        observersLock.unlock()

        try {
            iterable.forEach { it(o) }
        } finally {
            notifyLock.unlock()
        }
    }

    override fun invoke(o: T) {
        notifyObservers(o)
    }

    override fun subscribe(observer: (T) -> Unit): () -> Unit {
        observersLock.lock()
        // The set is replaced rather than mutated, and adding the same function instance twice
        // leaves one entry.
        observers += observer
        observersLock.unlock()

        return {
            observersLock.lock()
            observers -= observer
            observersLock.unlock()
        }
    }
}
