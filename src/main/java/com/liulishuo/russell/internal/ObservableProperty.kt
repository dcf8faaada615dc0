/*
 * Holds a value and pushes each assignment to subscribers of asObservable.
 */
package com.liulishuo.russell.internal

class ObservableProperty<T>(o: T) {
    private var _value: T = o
    private val observable: Subject<T> = Subject()

    fun asObservable(): Subscribable<T> = observable

    var value: T
        get() = synchronized(this) {
            _value
        }
        set(value) {
            // Observers run on the setter's thread while this lock is held.
            synchronized(this) {
                _value = value
                observable(value)
            }
        }
}
