/*
 * Application subclass that records every activity in activityStack from creation to destruction,
 * so the static helpers can reach the most recent one through last. onCreate sets instance and
 * then starts the app's SDKs. The companion provides a forced logout that goes straight to login,
 * a logout that first shows a dialog, and a restart into the home screen. The launch-time
 * collector is marked at construction, after attachBaseContext and at the end of onCreate, in that
 * order.
 */
package com.liulishuo.kion.teacher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDex
import com.liulishuo.kion.teacher.module.home.HomeActivity
import com.liulishuo.kion.teacher.module.login.activity.LoginActivity
import com.liulishuo.kion.teacher.utils.LingoWebInitializer
import com.liulishuo.kion.teacher.utils.PrivacyPolicyManager
import com.liulishuo.kion.teacher.utils.TeacherLog
import com.liulishuo.kion.teacher.utils.ThanosSdkHelper
import com.liulishuo.kion.teacher.utils.sdk.bugly.CrashReporter
import com.liulishuo.kion.teacher.utils.sdk.kf5.Kf5Manager
import com.liulishuo.kion.teacher.utils.x5.X5Initializer
import com.liulishuo.kion.teacher.utils.share.ThirdPartyShareHelper
import com.liulishuo.kion.teacher.utils.ums.UmsReporter
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.thanos.launch.time.AppLaunchTimeCollector
import com.liulishuo.thanossdk.utils.TimeUtils
import io.reactivex.plugins.RxJavaPlugins
import java.util.LinkedList
import unnamed.UserSession

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "BaseApplication"
        /**
         * Set only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: BaseApplication
        /**
         * Ordered by creation time, so last is the newest live activity. last throws
         * NoSuchElementException when no activity exists.
         */
        val activityStack = LinkedList<Activity>()
        fun logoutAndLaunchLogin() {
            // Any failure, including an empty stack, is caught and logged.
            try {
                UserSession.logout(instance)
                UmsReporter.flush()
                LoginActivity.startLoginClearTask(activityStack.last)
            } catch (e: Exception) {
                TeacherLog.error("${TAG}method logoutAndLaunchLogin error : ${e.localizedMessage}")
            }
        }

        fun logoutIfLoggedIn() {
            try {
                if (!UserSession.hasUser()) {
                    // This return skips the flush below, so nothing is flushed when no user is
                    // logged in.
                    return
                }

                UserSession.logout(instance)
                // The dialog is posted to the UI thread, so this method can be called from
                // background threads.
                activityStack.last.runOnUiThread(ShowLogoutDialogTask)
            } catch (e: Exception) {
                TeacherLog.error("${TAG}method logoutAndLaunchLogin error : ${e.localizedMessage}")
            }

            // Runs even if the logout or dialog step threw, because it sits outside the try.
            UmsReporter.flush()
        }

        val application: Application
            get() = instance

        fun restartToHome(context: Context) {
            PrivacyPolicyManager.prefetchPrivacyPolicy()
            HomeActivity.startClearTop(context)
            // onCreate initializes Kf5 only when a user already exists, so a user who logs in
            // later needs it initialized here.
            Kf5Manager.init(application)
            UmsReporter.setUserId(UserSession.getUserId())
            ThanosSdkHelper.setChannel(context, UserSession.getUserId())
        }
    }

    init {
        AppLaunchTimeCollector.onColdLaunchStart(TimeUtils.currentTimeMicros())
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        //删除
        activityStack.remove(activity!!)
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        //保存启动的Activity
        activityStack.add(activity!!)
    }


    override fun onCreate() {
        super.onCreate()
        instance = this
        ThanosSdkHelper.init(this, UserSession.getUserId(), !AppEnvConfig.isProduction())

        // Registered before the SDKs start, so errors raised during their initialization reach the
        // handler.
        setupRxErrorHandler()

        // 监听Lifecycle事件
        registerActivityLifecycleCallbacks(this)
        CrashReporter.init(this)
        X5Initializer.init(this)
        UmsReporter.init(this, UserSession.getUserId())
        ThirdPartyShareHelper.registerWeChat(this)
        LingoWebInitializer.initLingoWeb(this)

        if (UserSession.hasUser()) {
            Kf5Manager.init(this)
        }

        AppLaunchTimeCollector.onActivityCreated(TimeUtils.currentTimeMicros())
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Must run before any class from a secondary dex is loaded on older platforms.
        MultiDex.install(this)
        AppLaunchTimeCollector.onInitializeDone(TimeUtils.currentTimeMicros())
    }

    private fun setupRxErrorHandler() {
        // After lockdown, RxJavaPlugins setters throw IllegalStateException, so the handler is
        // installed only when changes are still allowed.
        if (RxJavaPlugins.isLockdown()) {
            TeacherLog.error("BaseApplication : not set kion rx error handler")
        } else {
            RxJavaPlugins.setErrorHandler(RxErrorHandler)
        }
    }
}
