package com.liulishuo.kion.teacher.basic.baseui.activity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarActionListener
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import me.yokeyword.fragmentation.SupportActivity

/**
 * Template for screens. onCreate fixes the order: layout, toolbar attach, intent, then data,
 * presenter, toolbar, view, events and listeners, tracking and onInit.
 */
abstract class BaseToolbarActivity : SupportActivity(), ToolbarActionListener {

    private val toolbarLayoutView: ToolbarLayout by lazy {
        // Lazy so the lookup runs after setContentView. A layout without rootToolbarLayout makes
        // the first access fail.
        findViewById<ToolbarLayout>(R.id.rootToolbarLayout)
    }

    open fun getToolbarLayout(): ToolbarLayout = toolbarLayoutView

    fun getTitleBar(): ToolbarLayout = toolbarLayoutView

    // Screens name their layout in either hook.
    @LayoutRes
    protected open fun getLayoutResId(): Int = getLayoutId()

    @LayoutRes
    protected open fun getLayoutId(): Int = 0

    // The template's hooks; each screen overrides those it needs, onCreate calls them in order.
    protected open fun initListeners() {}
    protected open fun initEvents() {}
    protected open fun initData() {}
    protected open fun initView() {}
    protected open fun handleIntent(intent: Intent) = parseIntent(intent)
    protected open fun parseIntent(intent: Intent) {}
    protected open fun initPresenter() {}
    protected open fun initToolbar() {}
    protected open fun setupToolbar() {}
    protected open fun initViews() {}
    protected open fun setupListeners() {}
    protected open fun initTracking() {}
    protected open fun onInit() {}

    /** Back from the toolbar or the key; a screen that asks first overrides this. */
    protected open fun showBackConfirmDialog() = super.onBackPressedSupport()

    override fun onBackPressedSupport() = showBackConfirmDialog()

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
            toolbarLayoutView.attachToActivity(this, this)
        }
        if (isInitEnabled()) {
            val intent = intent
            // Only the intent step is skipped when intent is null; the init hooks still run.
            if (intent != null) {
                handleIntent(intent)
            }
            initData()
            initPresenter()
            initToolbar()
            setupToolbar()
            initView()
            initViews()
            initEvents()
            initListeners()
            setupListeners()
            initTracking()
            onInit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same check as in onCreate. The answer must stay fixed for the activity's life, or
        // destroy runs without a matching attach.
        if (useImmersionBar()) {
            toolbarLayoutView.onDestroy()
        }
    }
}
