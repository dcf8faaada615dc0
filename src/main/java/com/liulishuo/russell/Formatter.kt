package com.liulishuo.russell

interface Formatter<A> {
  /**
   * Renders value as text for the given field, which must be non-null.
   */
  fun <T : Any> format(value: A, field: T): String
}
