/*
 * Base for screens that own a CompositeDisposable; both getters return the same one, and onDestroy
 * clears it through clearDisposables after the superclass teardown.
 */
package com.liulishuo.kion.teacher.basic.baseui.activity

import androidx.appcompat.app.AppCompatDelegate
import io.reactivex.disposables.CompositeDisposable

abstract class BaseActivity : BaseUmsActivity() {

    override fun onDestroy() {
        super.onDestroy()
        clearDisposables()
    }

    companion object {
        init {
            // Runs once, when this class is first initialized, enabling vector drawables in views
            // inflated from resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    override fun initEvents() {
    }

    private val disposables = CompositeDisposable()

    fun getDisposables(): CompositeDisposable = disposables

    fun getCompositeDisposable(): CompositeDisposable = disposables

    /** Called on destroy; a screen whose requests must outlive it overrides this. */
    protected open fun clearDisposables() {
        disposables.clear()
    }
}
