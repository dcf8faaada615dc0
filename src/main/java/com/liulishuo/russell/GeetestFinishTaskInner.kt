/*
 * Runnable that finishes Geetest through the wrapped runnable's outer action.
 */
package com.liulishuo.russell

private class GeetestFinishTaskInner(private val state: GeetestFinishRunnable) : Runnable {
  override fun run() {
    state.outer.input.gt3Bind.gt3TestFinish()
  }
}
