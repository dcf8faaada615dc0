/*
 * Records timing, size, error and connection data for one OkHttp call through EventListener
 * callbacks and turns it into a single NetworkMetrics message. OkHttp fires callbacks in this
 * order: callStart, DNS, connect and TLS, connectionAcquired, request headers and body, response
 * headers and body, then callEnd or callFailed. Each callback fills the builders of the current
 * transaction. A finished response body appends one transaction to networkMetricsBuilder, and
 * after a redirect the per-transaction builders are swapped for fresh ones. Each instance sits in
 * a shared synchronized list while its call runs, so that a move to the background can flag every
 * live call.
 */
package com.liulishuo.thanossdk.network

import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.utils.ActiveNetworkInfo
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import com.liulishuo.thanossdk.utils.TimeUtils
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.ByteString
import thanos.NetworkMetrics
import thanos.NetworkTransactionMetrics
import thanos.NetworkTransactionMetricsCommonSize
import thanos.NetworkTransactionMetricsRequest
import thanos.NetworkTransactionMetricsResponse
import thanos.Thanos

/**
 * networkMetricsBuilder lives for the whole call and collects the transactions, while the var
 * builders describe only the current hop and are replaced after each redirect. The boolean flags
 * carry state from one callback to the next.
 */
class MetricsEventListener(
    private val networkMetricsBuilder: NetworkMetrics.Builder,
    private var transactionMetricsBuilder: NetworkTransactionMetrics.Builder,
    private var requestCommonSizeBuilder: NetworkTransactionMetricsCommonSize.Builder,
    private var responseCommonSizeBuilder: NetworkTransactionMetricsCommonSize.Builder,
    private var requestBuilder: NetworkTransactionMetricsRequest.Builder,
    private var responseBuilder: NetworkTransactionMetricsResponse.Builder,
    private var isRedirect: Boolean,
    private var isSameConnection: Boolean,
    private var isReusedConnection: Boolean,
    private var isSendNetworkMetrics: Boolean,
    private var redirectSum: Int
) : EventListener() {


    /**
     * The companion object is the one ApplicationStateListener for all instances, and it reaches
     * each live listener through instances.
     */
    companion object : ApplicationStateListener {

        private var TAG = "ThanosEventListener"

        /**
         * Iterating a Collections.synchronizedList needs its lock held by hand, which is why
         * onForegroundChanged and finishMetrics synchronize on this list.
         */
        private val instances = Collections.synchronizedList(mutableListOf<MetricsEventListener>())

        fun getFactory(): EventListener.Factory = MetricsEventListenerFactory

        /**
         * The companion becomes an application state listener only after this call, so
         * app_on_background stays unset for every call until register has run.
         */
        fun register() {
            ThanosApiHolder.getInstance().addApplicationStateListener(this)
        }

        /**
         * Only a move to the background sets the flag, and coming back to the foreground does not
         * clear it. A call that spent any time in the background therefore reports true.
         */
        override fun onForegroundChanged(isForeground: Boolean) {
            if (isForeground.not()) {
                synchronized(instances) {
                    instances.forEach { listener ->
                        listener.networkMetricsBuilder.app_on_background = true
                    }
                }
            }
        }

        fun getListenerTag() = TAG

    }

    /**
     * Holds the Location header of a redirect response until the next requestHeadersStart, which
     * uses it as the hop's URL and then clears it.
     */
    private var redirectUrl: String? = null

    /**
     * Registers the instance so that background transitions reach it. callEnd and callFailed
     * remove it again.
     */
    init {
        instances.add(this)
    }

    /**
     * Builds the current request and response, with their size sub-messages, into one transaction
     * and appends it. The builders stay as they are, so every call appends another entry made from
     * the current state.
     */
    private fun commitTransaction() {
        networkMetricsBuilder.network_transaction_metrics.add(
            transactionMetricsBuilder
                .request(
                    requestBuilder
                        .common_size(requestCommonSizeBuilder.build())
                        .build()
                )
                .response(
                    responseBuilder
                        .common_size(responseCommonSizeBuilder.build())
                        .build()
                )
                .is_reused_connection(
                    isReusedConnection
                )
                .build()
        )
    }

    /**
     * The body runs at most once per instance because isSendNetworkMetrics is checked and set
     * first. The build happens under the instances lock so it cannot overlap onForegroundChanged
     * writing app_on_background on the same builder.
     */
    private fun finishMetrics() {
        if (isSendNetworkMetrics.not()) {
            isSendNetworkMetrics = true

            val metrics = synchronized(instances) {
                networkMetricsBuilder
                    .redirect_count(redirectSum)
                    .request_end_timestamp_usec(
                        TimeUtils.currentTimeMicros()
                    )
                    .build()
            }

            if (ThanosSelfLog.isStagingMode()) {
                logMetrics(metrics)
            }

            // A null config or isNetworkMetrics false means nothing is handed over. Otherwise a
            // lambda is given to ThanosApiHolder that wraps the encoded metrics in a Thanos
            // message named "NetworkMetrics" using the common property it receives.
            val config = ThanosApiHolder.getInstance().getConfig()
            if (config?.isNetworkMetrics == true) {
                ThanosApiHolder.getInstance().setCommonPropertyCallback {
                    Thanos.Builder()
                        .common_property(it)
                        .message_name("NetworkMetrics")
                        .message_bytes(
                            ByteString.of(*metrics.encode())
                        )
                        .build().encode()
                }
            }
        }
    }

    /**
     * Writes a human-readable breakdown at error level, built lazily, and is used only in staging
     * mode.
     */
    private fun logMetrics(metrics: NetworkMetrics) {
        ThanosSelfLog.logErrorLazy(TAG) { metrics.toString() }
        ThanosSelfLog.logErrorLazy(TAG) {
            val buffer = StringBuilder()
            buffer.append("\n")
            buffer.append("Timing:\n")
            // Every duration divides both microsecond stamps by 1000 before subtracting. For
            // example, a start of 1_000_999 µs and an end of 1_002_000 µs give 1002 - 1000 = 2 ms.
            // A missing stamp counts as 0.
            val consume =
                toLongOrZero(metrics.request_end_timestamp_usec) / 1000 - toLongOrZero(
                    metrics.request_start_timestamp_usec
                ) / 1000
            buffer.append("任务总耗时:  " + consume + ")ms" + "\n")

            buffer.append("app_on_background：${metrics.app_on_background} \n")

            for (transactionMetrics in metrics.network_transaction_metrics) {
                buffer.append("   当前请求: " + transactionMetrics.request.url + "\n")
                buffer.append("   开始请求时间: " + formatTimestamp(toLongOrZero(transactionMetrics.fetch_start_timestamp_usec) / 1000) + "\n")
                var time =
                    toLongOrZero(transactionMetrics.dns_end_lookup_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.dns_start_lookup_timestamp_usec
                    ) / 1000
                buffer.append("   DNS 解析耗时: " + time + "ms" + "\n")
                time =
                    toLongOrZero(transactionMetrics.tcp_end_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.tcp_start_timestamp_usec
                    ) / 1000
                buffer.append("   TCP 建连耗时(包括 TLS 握手时间): " + time + "ms" + "\n")
                // For a transaction on a reused connection, the DNS, TCP and TLS stamps were
                // zeroed in connectionAcquired, so these lines print 0 ms.
                time =
                    toLongOrZero(transactionMetrics.tls_end_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.tls_start_timestamp_usec
                    ) / 1000
                buffer.append("   TLS 握手耗时: " + time + "ms" + "\n")
                time =
                    toLongOrZero(transactionMetrics.request_end_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.request_start_timestamp_usec
                    ) / 1000
                buffer.append("   客户端发送HTTP请求到服务器所耗费的时间: " + time + "ms" + "\n")
                // response_start comes from receivedResponseAtMillis times 1000, so this
                // difference has only millisecond precision.
                time =
                    toLongOrZero(transactionMetrics.response_start_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.request_end_timestamp_usec
                    ) / 1000
                buffer.append("   响应报文首字节到达时间: " + time + "ms" + "\n")
                time =
                    toLongOrZero(transactionMetrics.response_end_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.response_start_timestamp_usec
                    ) / 1000
                buffer.append("   客户端从开始接收数据到接收完所有数据的时间: " + time + "ms" + "\n")
                time =
                    toLongOrZero(transactionMetrics.response_end_timestamp_usec) / 1000 - toLongOrZero(
                        transactionMetrics.fetch_start_timestamp_usec
                    ) / 1000
                buffer.append("   当前请求网络耗时: " + time + "ms" + "\n")
            }
            buffer.toString()
        }
    }

    private fun toLongOrZero(l: Long?): Long {
        return l ?: 0L
    }

    /**
     * Takes epoch milliseconds. A new SimpleDateFormat is made on each call because instances of
     * that class must not be shared across threads.
     */
    private fun formatTimestamp(timestamp: Long): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return dateFormat.format(Date(timestamp))
    }

    private fun toIntOrZero(integer: Int?): Int {
        return integer ?: 0
    }

    private fun nullToUnknown(s: String?): String {
        return s ?: "unknown"
    }

    /**
     * Metrics are finished only when the last response was not a redirect, but the instance leaves
     * instances in either case so the list does not hold ended calls.
     */
    override fun callEnd(call: Call?) {
        if (!isRedirect) {
            finishMetrics()
        }
        instances.remove(this@MetricsEventListener)
    }

    /**
     * The request fields are filled again here because the failure may come before
     * requestHeadersStart ever ran. The error type is classified as follows. A cancelled call with
     * an InterruptedIOException whose text contains "timeout" counts as NETWORK. Any other
     * cancelled call counts as CANCEL. A call that was not cancelled counts as NETWORK.
     */
    override fun callFailed(call: Call?, ioe: IOException?) {
        requestBuilder.url = nullToUnknown(call?.request()?.url()?.toString())
        requestBuilder.network_operator = ActiveNetworkInfo.getNetworkOperatorName()
        requestBuilder.network_state = ActiveNetworkInfo.getNetworkState()
        requestBuilder.radio_access_technology =
            ActiveNetworkInfo.getRadioAccessTechnology()
        responseBuilder.error_code = nullToUnknown(ioe?.toString())
        if (call?.isCanceled() == true && ioe != null) {
            if (ioe is InterruptedIOException) {
                if (ioe.toString().contains("timeout")) {
                    responseBuilder.error_type =
                        NetworkTransactionMetricsResponse.ErrorType.NETWORK
                } else {
                    responseBuilder.error_type =
                        NetworkTransactionMetricsResponse.ErrorType.CANCEL
                }
            } else {
                responseBuilder.error_type = NetworkTransactionMetricsResponse.ErrorType.CANCEL
            }
        } else {
            responseBuilder.error_type = NetworkTransactionMetricsResponse.ErrorType.NETWORK
        }
        // The failed transaction is appended before finishMetrics builds the final message, so the
        // failure is included in it.
        commitTransaction()
        finishMetrics()
        instances.remove(this@MetricsEventListener)
    }

    override fun callStart(call: Call?) {
        val now = TimeUtils.currentTimeMicros()
        transactionMetricsBuilder.fetch_start_timestamp_usec = now
        // Every call starts as NONE. Later callbacks may change this to HTTP, CANCEL or NETWORK.
        responseBuilder.error_type = NetworkTransactionMetricsResponse.ErrorType.NONE
    }

    override fun connectEnd(
        call: Call?,
        inetSocketAddress: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?
    ) {
        transactionMetricsBuilder.tcp_end_timestamp_usec =
            TimeUtils.currentTimeMicros()
    }

    /**
     * Records the IP and proxy flag of the route that failed. A later connectionAcquired
     * overwrites both with the route actually used. A null proxy also counts as a proxy
     * connection, because NO_PROXY != null is true.
     */
    override fun connectFailed(
        call: Call?,
        inetSocketAddress: InetSocketAddress?,
        proxy: Proxy?,
        protocol: Protocol?,
        ioe: IOException?
    ) {
        requestBuilder.ip = nullToUnknown(
            inetSocketAddress
                ?.address
                ?.hostAddress
        )
        transactionMetricsBuilder.is_proxy_connection =
            Proxy.NO_PROXY != proxy
    }

    override fun connectStart(call: Call?, inetSocketAddress: InetSocketAddress?, proxy: Proxy?) {
        transactionMetricsBuilder.tcp_start_timestamp_usec =
            TimeUtils.currentTimeMicros()
    }

    /**
     * On a redirect hop the fetch start is reset here as well as in dnsStart, because
     * responseBodyEnd has put a fresh builder in place.
     */
    override fun connectionAcquired(call: Call?, connection: Connection?) {
        if (isRedirect) {
            transactionMetricsBuilder.fetch_start_timestamp_usec = TimeUtils.currentTimeMicros()
        }

        if (connection is RealConnection) {
            // A connection that already served a call successfully counts as reused. successCount
            // is package-private in OkHttp 3.14, so it is read by reflection.
            isReusedConnection = RealConnection::class.java.getDeclaredField("successCount")
                .apply { isAccessible = true }.getInt(connection) > 0
        }
        // On a reused connection no new DNS, TCP or TLS work belongs to this transaction, so any
        // stamps already set are cleared to 0.
        if (isReusedConnection) {
            transactionMetricsBuilder.dns_start_lookup_timestamp_usec = 0L
            transactionMetricsBuilder.dns_end_lookup_timestamp_usec  = 0L
            transactionMetricsBuilder.tls_start_timestamp_usec  = 0L
            transactionMetricsBuilder.tls_end_timestamp_usec  = 0L
            transactionMetricsBuilder.tcp_start_timestamp_usec  = 0L
            transactionMetricsBuilder.tcp_end_timestamp_usec  = 0L
        }

        transactionMetricsBuilder.is_proxy_connection =
            Proxy.NO_PROXY != connection?.route()?.proxy()
        requestBuilder.ip = nullToUnknown(
            connection?.route()
                ?.socketAddress()
                ?.address
                ?.hostAddress
        )
    }

    /**
     * isSameConnection is true only from one responseBodyEnd until the connection is released.
     * Clearing it here means the next hop neither resets its fetch start in requestHeadersStart
     * nor counts as reused in responseBodyEnd.
     */
    override fun connectionReleased(call: Call?, connection: Connection?) {
        isSameConnection = false
    }

    override fun dnsEnd(call: Call?, domainName: String?, inetAddressList: List<InetAddress>?) {
        // When ActiveNetworkInfo.ipAddress(domainName) holds, both DNS timestamps are zeroed and no end
        // time is recorded.
        if (ActiveNetworkInfo.ipAddress(domainName)) {
            transactionMetricsBuilder.dns_start_lookup_timestamp_usec = 0L
            transactionMetricsBuilder.dns_end_lookup_timestamp_usec  = 0L
            return
        }
        transactionMetricsBuilder.dns_end_lookup_timestamp_usec =
            TimeUtils.currentTimeMicros()
    }

    /**
     * Redirect hops that need a new lookup restart their fetch time here.
     */
    override fun dnsStart(call: Call?, domainName: String?) {
        if (isRedirect) {
            transactionMetricsBuilder.fetch_start_timestamp_usec = TimeUtils.currentTimeMicros()
        }
        transactionMetricsBuilder.dns_start_lookup_timestamp_usec =
            TimeUtils.currentTimeMicros()
    }

    override fun requestBodyEnd(call: Call?, byteCount: Long) {
        requestCommonSizeBuilder.body_length = byteCount
    }

    override fun requestHeadersEnd(call: Call?, request: Request?) {
        // Records the header byte count. A missing request counts as 0.
        requestCommonSizeBuilder.header_length = toLongOrZero(request?.headers()?.byteCount())
    }

    /**
     * When the previous hop ended on this same connection, no DNS or connect callbacks come before
     * this one, so the fetch start is set here instead. Network state is sampled once for each
     * transaction.
     */
    override fun requestHeadersStart(call: Call?) {
        transactionMetricsBuilder.request_start_timestamp_usec = TimeUtils.currentTimeMicros()
        if (isSameConnection) {
            transactionMetricsBuilder.fetch_start_timestamp_usec = TimeUtils.currentTimeMicros()
        }
        requestBuilder.let {
            it.network_operator = ActiveNetworkInfo.getNetworkOperatorName()
            it.network_state = ActiveNetworkInfo.getNetworkState()
            it.radio_access_technology =
                ActiveNetworkInfo.getRadioAccessTechnology()
            it.url = nullToUnknown(call?.request()?.url()?.toString())

            // A redirect's saved Location takes the place of the request URL for this one hop
            // only, because it is cleared after use.
            redirectUrl?.apply {
                it.url = this
                redirectUrl = null
            }
        }
    }

    /**
     * The total is header bytes plus body bytes. For example, 300 header bytes and 1200 body bytes
     * give a total_length of 1500.
     */
    override fun responseBodyEnd(call: Call?, byteCount: Long) {
        transactionMetricsBuilder.response_end_timestamp_usec =
            TimeUtils.currentTimeMicros()
        if (call?.isCanceled() == true) {
            responseBuilder.error_type = NetworkTransactionMetricsResponse.ErrorType.CANCEL
        }
        responseCommonSizeBuilder.body_length = byteCount
        responseCommonSizeBuilder.total_length =
            toLongOrZero(responseCommonSizeBuilder.header_length) + toLongOrZero(
                responseCommonSizeBuilder.body_length
            )
        // If a body has already finished on this connection with no release in between, this
        // transaction counts as reused.
        if (isSameConnection) {
            isReusedConnection = true
        }
        // A cancelled call is not committed here.
        if (call?.isCanceled() != true) {
            commitTransaction()
        }
        isSameConnection = true
        // On a redirect, fresh builders make the next hop a separate record, and redirectSum
        // counts the hops.
        if (isRedirect) {
            transactionMetricsBuilder = NetworkTransactionMetrics.Builder()
            requestCommonSizeBuilder = NetworkTransactionMetricsCommonSize.Builder()
            responseCommonSizeBuilder =
                NetworkTransactionMetricsCommonSize.Builder()
            requestBuilder = NetworkTransactionMetricsRequest.Builder()
            responseBuilder = NetworkTransactionMetricsResponse.Builder()
            redirectSum++
        }
    }

    override fun responseHeadersEnd(call: Call?, response: Response?) {

        responseBuilder.x_b3_trace_id = nullToUnknown(
            response?.header("X-B3-Traceid")
        )
        transactionMetricsBuilder.network_protocol_name = nullToUnknown(response?.protocol()?.name)
        // OkHttp's isRedirect holds for the 3xx redirect codes. Only for those is the Location
        // header kept.
        isRedirect = response?.isRedirect == true
        response?.let {
            if (isRedirect) it.header("Location")?.apply { redirectUrl = this }
        }
        response?.let {
            // The time is converted from milliseconds to microseconds to match the other stamps.
            // For example, 1_000 ms becomes 1_000_000 µs.
            transactionMetricsBuilder.response_start_timestamp_usec = it.receivedResponseAtMillis() * 1000
        }
        responseCommonSizeBuilder.header_length = toLongOrZero(response?.headers()?.byteCount())
        val code = toIntOrZero(response?.code())
        // Codes outside 200..399 mark an HTTP error, so 404 is an error while 302 is not. A
        // missing response gives code 0, which also marks an HTTP error. error_code then takes the
        // status message.
        if (code < 200 || code >= 400) {
            responseBuilder.error_type = NetworkTransactionMetricsResponse.ErrorType.HTTP
        }
        responseBuilder.error_code = nullToUnknown(response?.message())
        responseBuilder.status_code = toIntOrZero(response?.code())
    }

    /**
     * The request body, if any, has finished by the time response headers start, so its total is
     * computed here. For example, 200 header bytes and 50 body bytes give 250.
     */
    override fun responseHeadersStart(call: Call?) {
        requestCommonSizeBuilder.total_length =
            toLongOrZero(requestCommonSizeBuilder.body_length) + toLongOrZero(
                requestCommonSizeBuilder.header_length
            )
        transactionMetricsBuilder.request_end_timestamp_usec = TimeUtils.currentTimeMicros()
    }

    /**
     * Together with secureConnectStart, this marks the span of the TLS handshake.
     * connectionAcquired clears both stamps for a reused connection.
     */
    override fun secureConnectEnd(call: Call?, handshake: Handshake?) {
        transactionMetricsBuilder.tls_end_timestamp_usec = TimeUtils.currentTimeMicros()
    }

    override fun secureConnectStart(call: Call?) {
        transactionMetricsBuilder.tls_start_timestamp_usec =
            TimeUtils.currentTimeMicros()
    }
}
