package com.liulishuo.kion.teacher.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 将disposable添加到disposables
 */
internal class DisposableAdder(private val disposables: CompositeDisposable) : Consumer<Disposable> {
  /**
   * Every received value is passed on unchanged to disposables.add.
   */
  override fun accept(disposable: Disposable) {
    disposables.add(disposable)
  }

}
