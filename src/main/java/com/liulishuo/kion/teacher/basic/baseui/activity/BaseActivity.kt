package com.liulishuo.kion.teacher.basic.baseui.activity

import androidx.appcompat.app.AppCompatDelegate
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : BaseUmsActivity() {

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    companion object {
        /**
         * Runs once when the class loads, before any instance inflates vector drawables from
         * resources.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun initEvents() {
    }

    val disposables = CompositeDisposable()
}
