package com.liulishuo.kion.teacher.basic.baseui.activity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarActionListener
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import me.yokeyword.fragmentation.SupportActivity

/**
 * Template for screens. onCreate fixes the order: layout, toolbar attach, intent, then data, view,
 * events and listeners.
 */
abstract class BaseToolbarActivity : SupportActivity(), ToolbarActionListener {

    protected val toolbarLayout: ToolbarLayout by lazy {
        // Lazy so the lookup runs after setContentView. A layout without rootToolbarLayout makes
        // the first access fail.
        findViewById<ToolbarLayout>(R.id.rootToolbarLayout)
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun initListeners()
    protected abstract fun initEvents()
    protected abstract fun initData()
    protected abstract fun initView()
    protected abstract fun handleIntent(intent: Intent)

    override fun onBackClicked() {
        onBackPressed()
    }

    /**
     *  Child must override {@link useImmersionBar} to set immersion bar false
     */
    open fun useImmersionBar(): Boolean {
        return true
    }

    open fun isInitEnabled(): Boolean {
        return true
    }

    open fun shouldSetContentView(): Boolean {
        return true
    }

    open fun onPreCreate() {

    }

    protected fun isFullScreenMode(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPreCreate()
        if (shouldSetContentView()) {
            setContentView(getLayoutResId())
        }
        // Must follow setContentView, because the toolbar view is looked up in the content just
        // set.
        if (useImmersionBar()) {
            toolbarLayout.attachToActivity(this, this)
        }
        if (isInitEnabled()) {
            val intent = intent
            // Only the intent step is skipped when intent is null; the init hooks still run.
            if (intent != null) {
                handleIntent(intent)
            }
            initData()
            initView()
            initEvents()
            initListeners()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same check as in onCreate. The answer must stay fixed for the activity's life, or
        // destroy runs without a matching attach.
        if (useImmersionBar()) {
            toolbarLayout.onDestroy()
        }
    }
}
