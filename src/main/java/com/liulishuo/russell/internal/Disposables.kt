/*
 * Runs a block with a fresh scope, disposing it even when the block throws.
 */
package com.liulishuo.russell.internal

internal inline fun <T : Any> withScope(block: DisposableRegistry.DisposableScope.() -> T): T {
  val scope = StackDisposableScope()
  return try {
    scope.block()
  } finally {
    scope.disposeAll()
  }
}
