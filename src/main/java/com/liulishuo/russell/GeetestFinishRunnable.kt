/*
 * Runnable that marks the outer action's Geetest check as finished.
 */
package com.liulishuo.russell

internal class GeetestFinishRunnable(val outer: GeetestInitAction) : Runnable {
  override fun run() {
    outer.input.gt3Bind.gt3TestFinish()
  }
}
