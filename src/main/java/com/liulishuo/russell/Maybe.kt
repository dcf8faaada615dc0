package com.liulishuo.russell

/**
 * A value that may be absent.
 */
sealed class Maybe<out T>
