package com.liulishuo.kion.teacher.basic

/**
 * The app's environment and its URLs and keys. A production build always uses AppEnv.PRODUCTION;
 * any other build uses the environment chosen on the login screen (DebugConfig.env).
 * The system property "kion.backend" (a base URL such as http://127.0.0.1:8080) points every host
 * at that one server instead.
 */
object AppEnvConfig {

    /** The build type; without Gradle there is no BuildConfig, and this build is the test build. */
    private const val PRODUCTION_BUILD = false

    private const val BACKEND_PROPERTY = "kion.backend"

    fun isProduction(): Boolean = PRODUCTION_BUILD

    private fun env(): AppEnv = if (isProduction()) AppEnv.PRODUCTION else DebugConfig.env

    internal fun url(host: String, path: String = ""): String =
        (System.getProperty(BACKEND_PROPERTY)?.trimEnd('/') ?: host) + path

    /** Base URL of the teacher API (Retrofit needs the trailing slash). */
    fun getKionBaseUrl(): String = url(env().apiHost, "/")

    /** Base URL of the sign-in service; the SDK appends its /api/v2/... paths. */
    fun getRussellBaseUrl(): String = url(env().authHost)

    fun getRussellPullId(): String = if (isProduction()) "kion_teacher" else "kion_teacher_" + env().apiMode

    /** Base of the web pages the app shows (WebUrl adds the page path). */
    fun getBaseUrl(): String = url(env().webHost)

    /** Where the web offline cache reads its config and packages. */
    fun getH5CacheConfigUrl(): String = url(env().webHost, "/webcache")

    /** Config of the analytics agent (UMS), which names its collector. */
    fun getUmsUrl(): String = url(env().collectorHost, "/ums/config")

    /** The page the analytics agent pings after a refused batch. */
    fun getUmsErrorReportUrl(): String = url("http://error-report.example", "/collect_error.html")

    /** Collector of crash reports (Bugly). */
    fun getCrashReportUrl(): String = url(env().collectorHost, "/crash")

    /** The customer-service chat (KF5): its server and the app's id there. */
    fun getKf5ChatUrl(): String = url("https://kf5.kion-teacher.example")

    fun getKf5AppId(): String = "kion_teacher"

    fun getBuglyAppId(): String = "kion_teacher_android"

    fun getThanosAppId(): String = "kion_teacher_android"

    fun getThanosSecret(): String = if (isProduction()) "YOUR_THANOS_SECRET" else "YOUR_THANOS_TEST_SECRET"
}
