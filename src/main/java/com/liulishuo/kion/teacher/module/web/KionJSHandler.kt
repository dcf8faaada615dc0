/*
 * Does the native work behind the web page's bridge calls: it closes or navigates away from the
 * host activity, styles the toolbar, and hands out auth and version data. KionJsBridge assigns
 * itself to webView when it is built, and until then every script evaluation here is skipped.
 * Callbacks the page registers for becoming active and for suspending are kept in an observer on
 * the fragment's lifecycle, and that observer runs the suspend callback on each pause.
 */
package com.liulishuo.kion.teacher.module.web

import unnamed.UserSession
import android.app.Activity
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.liulishuo.brick.util.AppUtils
import com.liulishuo.kion.teacher.BaseApplication
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.liulishuo.kion.teacher.basic.baseui.toolbar.ToolbarLayout
import com.liulishuo.kion.teacher.entity.jsmodel.AuthDataModel
import com.liulishuo.kion.teacher.entity.jsmodel.NavBarConfigModel
import com.liulishuo.kion.teacher.entity.jsmodel.NavigateParamModel
import com.liulishuo.kion.teacher.entity.jsmodel.OnActiveJSCallbackModel
import com.liulishuo.kion.teacher.entity.jsmodel.OnSuspendJSCallbackModel
import com.liulishuo.kion.teacher.entity.jsmodel.VersionDataModel
import com.liulishuo.kion.teacher.module.web.activity.WebViewActivity
import com.liulishuo.kion.teacher.utils.ClickThrottle
import com.liulishuo.lingoweb.JsBridge

class KionJSHandler(
        private val activity: Activity,
        fragment: Fragment,
        private val toolbar: ToolbarLayout?) {

    var webView: JsBridge? = null

    private val lifecycleImpl = InteractionLifecycleImpl()

    init {
        fragment.lifecycle.addObserver(lifecycleImpl)
    }

    /**
     * 执行 on.active 注册的回调
     */
    fun evaluateActiveCallback() {
        // Nothing runs on resume, so the active callback fires only when a caller invokes this
        // method, and only if the page registered one.
        lifecycleImpl.activeCallback?.let { activeCallback ->
            webView?.evaluateJavascript(activeCallback.methodName)
        }
    }

    fun setActiveCallback(model: OnActiveJSCallbackModel?) {
        lifecycleImpl.activeCallback = model
    }

    fun closeWebView() {
        activity.finish()
    }

    fun configNavBar(model: NavBarConfigModel?) {
        model?.let {
            // A missing flag is stored as false, so later reads see only true or false.
            it.closeOnBack = it.closeOnBack == true
            if (toolbar != null) {
                // The page may retitle the toolbar only when the toolbar allows it.
                if (toolbar.centerTitleChangeByWeb) {
                    toolbar.setCenterTitle(it.title)
                }

                it.closeOnBack == true

                // Only a true flag adds the share text, and null or false leaves the right side
                // unchanged.
                if (it.hasShareBtn == true) {
                    toolbar.setRightText("分享")
                }
            }
        }
    }

    fun getAuthData(): AuthDataModel {
        return AuthDataModel(
                sDeviceId = BaseContextHelper.getSdeviceId(activity),
                appId = "KION_TEACHER",
                deviceId = BaseContextHelper.getDeviceId(activity),
                token = UserSession.getToken(),
                userId = UserSession.getUserId()
        )
    }

    fun getVersionData(): VersionDataModel {
        return VersionDataModel(
                buildNumber = AppUtils.getVersionCode(activity).toString(),
                version = AppUtils.getVersionName(activity)
        )
    }

    fun logout() {
        BaseApplication.logoutAndLaunchLogin()
    }

    fun setSuspendCallback(model: OnSuspendJSCallbackModel?) {
        lifecycleImpl.suspendCallback = model
    }

    fun navigate(model: NavigateParamModel?) {
        model?.let {
            // A repeated tap within the throttle window drops the whole request, including any
            // close.
            if (ClickThrottle.isDoubleClick()) {
                return
            }

            // Only http and https URLs open a new web view, and any other URL is ignored. Even
            // then, a true closeWebview still finishes this activity.
            if (URLUtil.isNetworkUrl(it.url)) {
                WebViewActivity.start(activity, it.url)
            }

            if (it.closeWebview == true) {
                activity.finish()
            }
        }
    }

    inner class InteractionLifecycleImpl : LifecycleObserver {

        var activeCallback: OnActiveJSCallbackModel? = null
        var suspendCallback: OnSuspendJSCallbackModel? = null

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            // The page's suspend method is evaluated each time the fragment pauses, as long as one
            // is registered with a non-null name.
            suspendCallback?.let { callback ->
                callback.methodName?.let { methodName ->
                    webView?.evaluateJavascript(methodName, null, null)
                }
            }
        }
    }
}
