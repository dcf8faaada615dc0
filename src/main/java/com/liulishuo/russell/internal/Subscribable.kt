/*
 * subscribe registers an observer of T and returns a function; @UnsafeVariance lets contravariant
 * T appear there.
 */
package com.liulishuo.russell.internal

interface Subscribable<in T> {
  fun subscribe(observer: (@UnsafeVariance T) -> Unit) : (() -> Unit)
}
