/*
 * Holds seven on/off switches that choose which kinds of data the SDK collects, all enabled by
 * default. A config can be built directly with named arguments or through ConfigBuilder, whose
 * fluent with-methods flip single switches and whose build passes the builder to a private
 * constructor.
 */
package com.liulishuo.thanossdk.api

class ThanosConfig(
    val isWriteClientLog: Boolean = true, // 是否采集client log
    val isWriteCustomLog: Boolean = true, // 是否采集自定义log
    val isNetworkMetrics: Boolean = true,
    val isWriteClientError: Boolean = true, // 是否采集client error
    val isWebViewPerformance: Boolean = true, // 是否采集webView性能
    val isCollectAppLaunchTime: Boolean = true, // 是否采集启动数据
    val isPagePerformance: Boolean = true, // 是否采集普通页面性能数据
) {
    /**
     * The arguments are positional, so their order must match the primary constructor's
     * parameters; swapping two lines would silently swap two switches.
     */
    private constructor(builder: ConfigBuilder) : this(
        builder.isWriteClientLog,
        builder.isWriteCustomLog,
        builder.isNetworkMetrics,
        builder.isWriteClientError,
        builder.isWebViewPerformance,
        builder.isCollectAppLaunchTime,
        builder.isPagePerformance
    )

    class ConfigBuilder {
        var isWriteClientLog: Boolean = true
            private set
        var isWriteCustomLog: Boolean = true
            private set
        var isNetworkMetrics: Boolean = true
            private set
        var isWriteClientError: Boolean = true
            private set
        var isWebViewPerformance: Boolean = true
            private set
        // These two fields have public setters and no with-method, so callers assign them
        // directly.
        var isCollectAppLaunchTime: Boolean = true
        var isPagePerformance: Boolean = true

        fun withWriteClientLog(enabled: Boolean): ConfigBuilder {
            this.isWriteClientLog = enabled
            return this
        }

        fun withWriteClientError(enabled: Boolean): ConfigBuilder {
            this.isWriteClientError = enabled
            return this
        }

        fun withWriteCustomLog(enabled: Boolean): ConfigBuilder {
            this.isWriteCustomLog = enabled
            return this
        }

        fun withNetworkMetrics(enabled: Boolean): ConfigBuilder {
            this.isNetworkMetrics = enabled
            return this
        }

        fun withWebViewPerformance(enabled: Boolean): ConfigBuilder {
            this.isWebViewPerformance = enabled
            return this
        }

        fun withCollectAppLaunchTime(enabled: Boolean): ConfigBuilder {
            this.isCollectAppLaunchTime = enabled
            return this
        }

        // For example, ConfigBuilder().withNetworkMetrics(false).build() yields a config with
        // isNetworkMetrics false and the other six true.
        fun build(): ThanosConfig = ThanosConfig(this)
    }
}
