/*
 * Provides compare-and-set update loops for AtomicReference and helpers that build a
 * CompositeDisposable and add to its handler list. The add helpers first read handlers without a
 * lock so they can return false early on CompositeDisposable.EmptyMarker. They then check the
 * marker again inside synchronized(this) before writing a new list.
 */
package com.liulishuo.russell.internal

import java.util.concurrent.atomic.AtomicReference

val noOp: (() -> Unit) = {}

/**
 * Retries until compareAndSet succeeds and returns the value it stored; under contention transform
 * can run several times, so it must be free of side effects.
 */
internal inline fun <T> AtomicReference<T>.updateAndGet(transform: (T) -> T): T {
    while (true) {
        val current = get()
        val update = transform(current)
        // compareAndSet compares by reference, so an equal but distinct current value still counts
        // as a lost race.
        if (compareAndSet(current, update)) {
            return update
        }
    }
}

/**
 * Same retry loop as updateAndGet but returns the value that was replaced, not the new one.
 */
internal inline fun <T> AtomicReference<T>.getAndUpdate(transform: (T) -> T): T? {
    while (true) {
        val current = get()
        val update = transform(current)
        if (compareAndSet(current, update)) {
            return current
        }
    }
}

/**
 * Runs block on a fresh CompositeDisposable and returns it typed only as Disposable.
 */
internal inline fun newComposite(block: CompositeDisposable.() -> Unit) : Disposable {
    return CompositeDisposable().apply {
        block()
    }
}

internal inline fun CompositeDisposable.tryAdd(new: () -> (() -> Unit)) : Boolean {
    if (handlers == CompositeDisposable.EmptyMarker) {
        return false
    }
    synchronized(this) {
        val currentHandlers = handlers
        if (currentHandlers == CompositeDisposable.EmptyMarker) {
            return false
        }
        // new() is evaluated only after both marker checks pass and while the lock is held, so a
        // failed add never creates a handler.
        val listeners = (currentHandlers as List<Disposable>) + new()
        handlers = listeners
        return true
    }
}

internal inline fun CompositeDisposable.tryAddCopy(new: () -> (() -> Unit)) : Boolean {
    if (handlers == CompositeDisposable.EmptyMarker) {
        return false
    }
    synchronized(this) {
        val currentHandlers = handlers
        if (currentHandlers == CompositeDisposable.EmptyMarker) {
            return false
        }
        // the current handlers must still be a list; they are replaced, not extended
        currentHandlers as List<Disposable>
        val listeners = listOf(new())
        handlers = listeners
        return true
    }
}
