/*
 * Sets up Bugly crash reporting with the app id from AppEnvConfig and the version and device id
 * from BaseContextHelper. Reports go to the current environment's crash collector.
 */
package com.liulishuo.kion.teacher.utils.sdk.bugly

import android.app.Application
import com.liulishuo.kion.teacher.basic.AppEnvConfig
import com.liulishuo.kion.teacher.basic.BaseContextHelper
import com.tencent.bugly.crashreport.CrashReport

/**
 * Crash reporting through Bugly, sending to the environment's crash collector.
 */
object CrashReporter {

    fun init(application: Application) {
        CrashReport.setServerUrl(AppEnvConfig.getCrashReportUrl())
        val strategy = CrashReport.UserStrategy(application)
        strategy.setAppVersion(BaseContextHelper.getAppVersion(application))
        strategy.setDeviceID(BaseContextHelper.getDeviceId(application))
        // The third argument turns on Bugly's debug mode in every non-production build.
        CrashReport.initCrashReport(application, AppEnvConfig.getBuglyAppId(), !AppEnvConfig.isProduction(), strategy)
    }
}
