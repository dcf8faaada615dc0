/*
 * Gives OkHttp a new metrics listener for each call, built from newly created, empty metric
 * builders, so no two calls share builder state. Only the network metrics builder is pre-filled:
 * it gets a background flag and a start timestamp in microseconds, taken when the listener is
 * created rather than when the request is sent. The call's URL is also logged.
 */
package com.liulishuo.thanossdk.network

import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import com.liulishuo.thanossdk.utils.TimeUtils
import okhttp3.Call
import okhttp3.EventListener
import thanos.NetworkMetrics
import thanos.NetworkTransactionMetrics
import thanos.NetworkTransactionMetricsCommonSize
import thanos.NetworkTransactionMetricsRequest
import thanos.NetworkTransactionMetricsResponse

internal object MetricsEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): MetricsEventListener {

        // The background flag is the negation of isEnabled(), so a disabled API holder marks the
        // call as made in the background.
        val networkMetricsBuilder =
            NetworkMetrics.Builder().app_on_background(!ThanosApiHolder.getInstance().isEnabled())

        networkMetricsBuilder.request_start_timestamp_usec = TimeUtils.currentTimeMicros()

        // The message is passed as a lambda, so building the URL string is left to the logger.
        ThanosSelfLog.logErrorLazy(
            MetricsEventListener.getListenerTag(),
            {
                "callUrl" + call.request().url().toString()
            }
        )

        return MetricsEventListener(
            networkMetricsBuilder,
            NetworkTransactionMetrics.Builder(),
            NetworkTransactionMetricsCommonSize.Builder(),
            NetworkTransactionMetricsCommonSize.Builder(),
            NetworkTransactionMetricsRequest.Builder(),
            NetworkTransactionMetricsResponse.Builder(),
            false,
            false,
            false,
            false,
            0
        )
    }
}
