/*
 * Keeps registered blocks on a stack and, in disposeAll, runs them newest first under the instance
 * lock.
 */
package com.liulishuo.russell.internal

import java.util.Stack

internal class StackDisposableScope : DisposableRegistry.DisposableScope {
  private val blocks: Stack<() -> Unit> = Stack()

  override fun plusAssign(block: () -> Unit) {
    synchronized(this) { blocks.push(block) }
  }

  override fun disposeAll() {
    synchronized(this) {
      while (!blocks.empty()) blocks.pop()()
    }
  }
}
