/*
 * Interfaces for registering cleanup blocks and for scopes that run them.
 */
package com.liulishuo.russell.internal

interface DisposableRegistry {
  operator fun plusAssign(disposable: () -> Unit)

  interface DisposableScope : DisposableRegistry {
    fun disposeAll()
  }
}
