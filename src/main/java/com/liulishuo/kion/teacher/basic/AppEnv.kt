package com.liulishuo.kion.teacher.basic

/**
 * The backend environments the login screen offers outside production; apiMode is the name shown
 * there. Each holds the hosts of that environment (AppEnvConfig builds the URLs from them).
 */
enum class AppEnv(
    val apiMode: String,
    internal val apiHost: String,
    internal val authHost: String,
    internal val webHost: String,
    internal val collectorHost: String
) {
    PRODUCTION(
        "production",
        "https://api.kion-teacher.example",
        "https://auth.kion-teacher.example",
        "https://web.kion-teacher.example",
        "https://collect.kion-teacher.example"
    ),
    STAGING(
        "staging",
        "https://staging-api.kion-teacher.example",
        "https://staging-auth.kion-teacher.example",
        "https://staging-web.kion-teacher.example",
        "https://staging-collect.kion-teacher.example"
    ),
    DEV(
        "dev",
        "https://dev-api.kion-teacher.example",
        "https://dev-auth.kion-teacher.example",
        "https://dev-web.kion-teacher.example",
        "https://dev-collect.kion-teacher.example"
    )
}
