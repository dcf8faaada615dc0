/*
 * Hosts three home tabs in one container and tracks which one is shown. initViews fills the
 * fragments array by tab index and loads all three with FIRST visible. It then wires each tab view
 * to a listener that calls showHideFragment, updates currentFragment and calls updateTabState. The
 * listeners read and write these fields directly, so their indexes must match FIRST, SECOND and
 * THIRD.
 */
package com.liulishuo.kion.teacher.module.home

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.liulishuo.kion.teacher.R
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.baseui.activity.BaseActivity
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import com.liulishuo.kion.teacher.basic.fragment.BaseLayoutFragment as BaseFragment
import com.liulishuo.kion.teacher.module.home.fragment.ClassesFragment
import com.liulishuo.kion.teacher.module.home.fragment.HomeworkFragment
import com.liulishuo.kion.teacher.module.home.fragment.ProfileFragment
import com.liulishuo.kion.teacher.module.web.fragment.WebViewFragment as WebFragment
import com.liulishuo.kion.teacher.utils.AppUpdateManager
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction

/**
 * These indexes are shared by fragments, tabTitles and the listeners, so they must stay within
 * 0..2 to fit the three-slot arrays.
 */
internal const val FIRST = 0
internal const val SECOND = 1
internal const val THIRD = 2

/**
 * 主页Activity
 */
class HomeActivity : BaseActivity(), WebFragment.FragmentInteraction {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * NEW_TASK with CLEAR_TASK starts this activity as the root of a fresh task and drops any
         * activities already in it.
         */
        fun startClearTop(context: Context) {
            val intent = Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            context.startActivity(intent)
        }
    }

    /**
     * Holds the fragment now shown; listeners compare it by identity against their own slot.
     */
    internal var currentFragment: BaseFragment? = null

    private val tabTitles = arrayOf("班级管理", "练习管理", "个人中心")

    internal var fragments = arrayOfNulls<BaseFragment>(3)

    override fun handleIntent(intent: Intent) {
    }

    /**
     * Marks only the tab at index as selected and sets its title. An index outside 0..2 throws
     * from tabTitles. Outside production the THIRD tab gets the Debug action, and the other tabs
     * reset the right text.
     */
    internal fun updateTabState(index: Int) {
        findViewById<TextView>(R.id.tabClass).isSelected = index == FIRST
        findViewById<TextView>(R.id.tabHomework).isSelected = index == SECOND
        findViewById<TextView>(R.id.tabProfile).isSelected = index == THIRD
        getToolbarLayout().setCenterTitle(tabTitles[index])
        if (!AppEnvConfig.isProduction()) {
            if (index == THIRD) {
                getToolbarLayout().setRightTextWithColor("Debug", R.color.colorGreen, DebugClickListener(this))
            } else getToolbarLayout().setRightText("")
        }
    }

    /**
     * Sends the index as a string, so SECOND gives page_index "1".
     */
    internal fun trackPageIndex(index: Int) {
        trackActionPairs(UmsAction.CLICK_PAGE_BUTTON, Pair("page_index", index.toString()))
    }

    override fun initTracking() {
        AppUpdateManager.checkVersion(this, getDisposables())
        PrivacyPolicyManager.requestPolicyUpdate(this, getDisposables())
    }

    override fun initToolbar() {
        getToolbarLayout().setCenterTitle(tabTitles[FIRST])
            .setCenterTitleChangeByWebChain(false)
    }

    override fun onInit() {
    }

    fun provideToolbar(): ToolbarLayout {
        return getToolbarLayout()
    }

    /**
     * Order matters here. All slots must be filled before loadMultipleRootFragment, because each
     * !! throws on a null slot. currentFragment must also be set before the listeners are
     * attached, so that the first tap has a fragment to hide.
     */
    override fun initViews() {
        fragments[FIRST] = ClassesFragment.create(this)
        fragments[SECOND] = HomeworkFragment.create(this)
        fragments[THIRD] = ProfileFragment.newInstance()
        loadMultipleRootFragment(R.id.containerHomeMain, FIRST, fragments[FIRST]!!, fragments[SECOND]!!, fragments[THIRD]!!)
        currentFragment = fragments[FIRST]
        updateTabState(FIRST)
        findViewById<TextView>(R.id.tabClass).setOnClickListener(ClassTabClickListener(this))
        findViewById<TextView>(R.id.tabHomework).setOnClickListener(HomeworkTabClickListener(this))
        findViewById<TextView>(R.id.tabProfile).setOnClickListener(ProfileTabClickListener(this))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }
}
