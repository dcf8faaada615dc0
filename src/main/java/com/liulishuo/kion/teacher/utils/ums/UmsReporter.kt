/*
 * Facade over the UMS analytics SDK. It covers session start and pause, user login and logout,
 * page views and actions. init must run first and sets up the agent only in the main process. It
 * also registers UmsAgentCallback for foreground and background events and UmsLifecycleCallbacks
 * for activity resume and stop. trackActionPairs builds a map and passes it to trackAction, which
 * adds the page fields when a page is given.
 */
package com.liulishuo.kion.teacher.utils.ums

import android.app.Application
import android.content.Context

import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.utils.ProcessUtils
import com.liulishuo.kion.teacher.utils.ums.constant.UmsAction
import com.liulishuo.kion.teacher.utils.ums.constant.UmsConfig
import com.liulishuo.kion.teacher.utils.ums.constant.UmsPage
import com.liulishuo.ums.UmsAgent
import com.liulishuo.ums.UmsEvent

object UmsReporter {

    fun startPage(context: Context) {
        UmsEvent.resumeSession(context)
    }

    fun endPage(context: Context) {
        UmsEvent.pauseSession(context)
    }

    /**
     * Despite its name, this ends the analytics user by calling logoutUser.
     */
    fun flush() {
        UmsEvent.logoutUser()
    }

    fun setUserId(userId: String?) {
        UmsEvent.loginUser(userId)
    }

    fun init(app: Application, versionName: String?) {
        // Other processes skip setup, so no callbacks are registered there.
        if (ProcessUtils.isMainProcess(app)) {
            UmsAgent.getInstance().init(
                app,
                UmsConfig.configUrl,
                "kion_teacher",
                UmsConfig.pwd,
                versionName,
                UmsConfig.channel,
                BaseContextHelper.getDeviceId(app),
                AppEnvConfig.getUmsErrorReportUrl()
            )
            UmsAgent.getInstance().setDebug(false)
            AppStateManager.getInstance().addListener(UmsAgentCallback())
            app.registerActivityLifecycleCallbacks(UmsLifecycleCallbacks())
        }
    }

    fun trackPage(umsPage: UmsPage, extraParams: Map<String, String>?) {
        UmsEvent.sendPageView(umsPage.pageName, umsPage.category, extraParams)
    }

    fun trackAction(
        umsAction: UmsAction,
        params: MutableMap<String, String>,
        page: UmsPage? = null
    ) {
        // When a page is given, trackAction writes page_name and category into the caller's map,
        // overwriting any entries with those keys.
        page?.also {
            params["page_name"] = it.pageName
            params["category"] = it.category
        }

        UmsEvent.sendAction(umsAction.actionName, params)
    }

    fun trackActionPairs(
        action: UmsAction,
        vararg actionParams: Pair<String, String>,
        page: UmsPage? = null
    ) {
        // Later pairs with the same key overwrite earlier ones. For example, ("a","1"),("a","2")
        // sends a=2.
        mutableMapOf<String, String>().apply {
            actionParams.forEach { this[it.first] = it.second }
            trackAction(action, this, page)
        }
    }
}
