/*
 * A type class that renders any input as a String through an A receiver.
 */
package com.liulishuo.russell

interface Formatter<A> {
  fun <T> A.format(input: T): String
}
