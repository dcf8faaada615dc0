package com.liulishuo.kion.teacher.utils

import io.reactivex.disposables.a_2
import io.reactivex.disposables.b_2
import io.reactivex.functions.Consumer

/**
 * 将disposable添加到disposables
 */
internal class DisposableAdder(private val disposables: a_2) : Consumer<b_2> {
  /**
   * Every received value is passed on unchanged to disposables.b.
   */
  override fun accept(disposable: b_2) {
    disposables.b(disposable)
  }

}
