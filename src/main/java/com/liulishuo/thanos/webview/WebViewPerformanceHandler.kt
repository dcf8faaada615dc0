/*
 * Collects page-load metrics for one WebView navigation at a time into a single mutable
 * WebViewPagePerformance builder, then encodes the result and hands it to ThanosApiHolder. Callers
 * mark init and content arrival, call onNavigationStart when a load begins and onPageFinished with
 * the result of PERFORMANCE_SCRIPT when it ends; onError and the resource-type maps add detail in
 * between. onPageFinished parses the script's JSON array of resource entries, paint entries and
 * timing data, builds and sends the report, then starts a fresh builder. The boolean flags carry
 * state between these calls, so at most one report goes out per onNavigationStart.
 */
package com.liulishuo.thanos.webview

import android.webkit.URLUtil
import com.liulishuo.lingoweb.cache.CacheManager
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.utils.ActiveNetworkInfo
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import com.liulishuo.thanossdk.utils.TimeUtils
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import thanos.Thanos
import thanos.WebViewPagePerformance
import thanos.WebViewPerformancePaintMetrics
import thanos.WebViewPerformanceResourceMetrics
import thanos.WebViewPerformanceResourceMetrics.ResourceFromType
import thanos.WebViewPerformanceTimingMetrics
import java.io.IOException

object WebViewPerformanceHandler : ApplicationStateListener {

    const val TAG = "WebViewPerformanceHandler"
    /**
     * Produces a JSON string of a three-element array, resource entries at index 0, paint entries
     * at 1 and the timing object at 2; onPageFinished reads it by those indexes. The stringify
     * only runs when all three performance APIs exist.
     */
    const val PERFORMANCE_SCRIPT =
        "if(window.performance && window.performance.timing && window.performance.getEntriesByType){javascript:JSON.stringify(" +
                "[window.performance.getEntriesByType('resource')," +
                "window.performance.getEntriesByType('paint'), window.performance.timing.toJSON()])}"

    /**
     * Set by markInitStart and copied into has_init on the next onNavigationStart; onPageFinished
     * clears it, so only the first page after an init reports has_init true.
     */
    private var mHasInit: Boolean = false
    /**
     * Makes markContentArriving record only its first call per navigation; onNavigationStart
     * resets it.
     */
    private var mContentArrived: Boolean = false
    private var mListenerRegistered: Boolean = false
    /**
     * True until the first onNavigationStart after a finish, so a chain of navigations (for
     * example redirects) keeps the first URL as originalUrl.
     */
    private var mShouldRecordUrl = true
    /**
     * Allows one report per navigation: onNavigationStart sets it and a successful onPageFinished
     * clears it, so a second finish without a new start is ignored.
     */
    private var mCanSendMessage = true

    /**
     * Keyed by resource URL; parseResourceMetrics reads these to set from_type, and onPageFinished
     * clears both maps after each report.
     */
    private val mSystemResourceTypes: HashMap<String, ResourceFromType> = hashMapOf()
    private val mX5ResourceTypes: HashMap<String, ResourceFromType> = hashMapOf()

    /**
     * Shared by every method; replaced with a new builder after each report, so fields set between
     * reports land in the next one.
     */
    private lateinit var mPerformanceBuilder: WebViewPagePerformance.Builder

    init {
        mPerformanceBuilder = createPerformanceBuilder()
    }

    /**
     * Registers this object as an application state listener only on the first call, so repeated
     * inits don't add duplicate listeners.
     */
    fun markInitStart() {
        mPerformanceBuilder.init_timestamp_usec = TimeUtils.currentTimeMicros()
        if (!mListenerRegistered) {
            mListenerRegistered = true
            ThanosApiHolder.getInstance().addApplicationStateListener(this)
        }
        mHasInit = true
    }

    fun markInitFinished() {
        mPerformanceBuilder.init_finished_timestamp_usec = TimeUtils.currentTimeMicros()
    }

    fun markContentArriving() {
        if (!mContentArrived) {
            mPerformanceBuilder.content_arriving_main_frame_timestamp_usec = TimeUtils.currentTimeMicros()
            mContentArrived = true
        }
    }

    private fun setFinishedLoad(finished: Boolean) {
        mPerformanceBuilder.is_finished_load = finished
    }

    /**
     * Each call overwrites the request timestamp, so the last start before a finish wins, while
     * originalUrl keeps the first one. is_finished_load is set back to true here, so an onError
     * seen before this call is cleared.
     */
    fun onNavigationStart(url: String?) {
        ThanosSelfLog.logVerboseLazy(TAG) { "start$url" }
        mPerformanceBuilder.has_init = mHasInit
        mPerformanceBuilder.navigation_request_timestamp_usec = TimeUtils.currentTimeMicros()
        if (mShouldRecordUrl) {
            mPerformanceBuilder.originalUrl = normalizeUrl(url)
        }
        setFinishedLoad(true)
        mContentArrived = false
        mShouldRecordUrl = false
        mCanSendMessage = true
    }

    /**
     * Sends only when sending is allowed and both the normalized finish URL and the stored
     * originalUrl pass URLUtil.isValidUrl; otherwise it logs and drops the data. Either way the
     * URL and init flags are reset for the next navigation.
     */
    fun onPageFinished(
        navigationCompleteTimestamp: Long,
        url: String?,
        performanceJson: String?
    ) {
        ThanosSelfLog.logVerboseLazy(TAG) {
            "onPageFinish$url"
        }
        val lastUrl = normalizeUrl(url)
        if (mCanSendMessage && URLUtil.isValidUrl(lastUrl) && URLUtil.isValidUrl(mPerformanceBuilder.originalUrl)) {
            mPerformanceBuilder.navigation_complete_timestamp_usec = navigationCompleteTimestamp
            // A finish URL differing from the first recorded start URL is treated as a redirect
            // target.
            if (lastUrl != mPerformanceBuilder.originalUrl) {
                mPerformanceBuilder.redirectUrl = lastUrl
            }
            fillNetworkInfo()

            // A null or unparseable script result skips all three parse steps, and the report is
            // still sent without resource, paint or timing data.
            val jsonArray = parseJsonArray(performanceJson)
            jsonArray?.let {
                parseResourceArray(it.getJSONArray(0))
            }

            jsonArray?.let {
                parsePaintArray(it.getJSONArray(1))
            }

            jsonArray?.let {
                parseTimingMetrics(it.getJSONObject(2))
            }
            // clear after one fully fetch
            mSystemResourceTypes.clear()
            mX5ResourceTypes.clear()

            // The built message is logged, wrapped in an envelope by sendMessage, and the builder
            // is replaced so stale fields don't leak into the next page.
            val finishPerformance = mPerformanceBuilder.build()
            logPerformance(finishPerformance)
            sendMessage(ByteString.of(*finishPerformance.encode()))
            mPerformanceBuilder = createPerformanceBuilder()
            mCanSendMessage = false
        } else {
            ThanosSelfLog.logVerboseLazy(TAG) {
                "failed send webview performance and isCanSendMessage = $mCanSendMessage lastUrl = $lastUrl originUrl${mPerformanceBuilder.originalUrl}"
            }
        }
        mShouldRecordUrl = true
        mHasInit = false
    }

    override fun onForegroundChanged(foreground: Boolean) {
        mPerformanceBuilder.app_on_background = !foreground
    }

    fun setWebviewKernelDescription(description: String?) {
        mPerformanceBuilder.webview_kernel_description = description.orUnknown()
    }

    fun putX5ResourceType(url: String?, isX5Resource: Boolean) {
        putResourceTypes(url, isX5Resource, mX5ResourceTypes)
    }

    fun putSystemResourceType(url: String?, isX5Resource: Boolean) {
        putResourceTypes(url, isX5Resource, mSystemResourceTypes)
    }

    /**
     * A null errorCode is stored as the text "null" by toString; the load is marked as not
     * finished until the next onNavigationStart.
     */
    fun onError(errorCode: Int?, error: String?) {
        mPerformanceBuilder.error_code = errorCode.toString()
        mPerformanceBuilder.error_description = error.orUnknown()
        setFinishedLoad(false)
    }

    private fun logPerformance(finishPerformance: WebViewPagePerformance) {
        ThanosSelfLog.logVerboseLazy(TAG) {
            "originalUrl = ${finishPerformance.originalUrl}\n" +
                    "redirectUrl = ${finishPerformance.redirectUrl}\n" +
                    "has_init = ${finishPerformance.has_init}\n" +
                    "app_on_background：${finishPerformance.app_on_background} \n" +
                    "init_timestamp_usec = ${finishPerformance.init_timestamp_usec}\n" +
                    "init_finished_timestamp_usec = ${finishPerformance.init_finished_timestamp_usec}\n" +
                    "navigation_request_timestamp_usec = ${finishPerformance.navigation_request_timestamp_usec}\n" +
                    "content_arriving_main_frame_timestamp_usec = ${finishPerformance.content_arriving_main_frame_timestamp_usec}\n" +
                    "navigation_complete_timestamp_usec = ${finishPerformance.navigation_complete_timestamp_usec}\n" +
                    "is_finished_load = ${finishPerformance.is_finished_load}\n" +
                    "error_code = ${finishPerformance.error_code}\n" +
                    "error_description = ${finishPerformance.error_description}\n" +
                    "network_state = ${finishPerformance.network_state}\n" +
                    "network_operator = ${finishPerformance.network_operator}\n" +
                    "radio_access_technology = ${finishPerformance.radio_access_technology}\n" +
                    "webview_kernel_description = ${finishPerformance.webview_kernel_description}\n"
        }
    }

    /**
     * Does not send directly: when the global config enables it, it registers a callback with
     * ThanosApiHolder that wraps the bytes in a Thanos envelope with the supplied common property.
     * If the config is null or disabled, the report is discarded.
     */
    private fun sendMessage(message: ByteString) {
        // check global config `isWebViewPerformance`
        val config = ThanosApiHolder.getInstance().getConfig()
        if (config?.isWebViewPerformance == true) {
            ThanosApiHolder.getInstance().setCommonPropertyCallback {
                Thanos.Builder()
                    .common_property(it)
                    .message_name("WebViewPagePerformance")
                    .message_bytes(message)
                    .build().encode()
            }
        }
    }

    private fun parseResourceArray(resources: JSONArray) {
        try {
            for (i in 0 until resources.length()) {
                val resourceObj: JSONObject =
                    resources.getJSONObject(i)
                mPerformanceBuilder.resources.add(parseResourceMetrics(resourceObj))
            }
        } catch (e: JSONException) {
            ThanosSelfLog.logErrorLazy(TAG) { e.message }
        }
    }

    /**
     * from_type defaults to SYSTEM and is replaced only when the URL was recorded in the map
     * matching the kernel, the X5 map when the kernel description contains "X5". Missing numeric
     * fields come back from optDouble as NaN and end up as 0 through toTimeMs.
     */
    private fun parseResourceMetrics(resourceObj: JSONObject): WebViewPerformanceResourceMetrics {
        val resourceMetricsBuilder = WebViewPerformanceResourceMetrics.Builder()
        resourceMetricsBuilder.from_type = ResourceFromType.SYSTEM
        val name = resourceObj.optString("name")
        if (mPerformanceBuilder.webview_kernel_description?.contains("X5") == true) {
            mX5ResourceTypes[name]?.let {
                resourceMetricsBuilder.from_type = it
            }
        } else {
            mSystemResourceTypes[name]?.let {
                resourceMetricsBuilder.from_type = it
            }
        }
        resourceMetricsBuilder.name = name
        resourceMetricsBuilder.entry_type = resourceObj.optString("entryType")
        resourceMetricsBuilder.start_time =
            resourceObj.optDouble("startTime").toTimeMs()
        resourceMetricsBuilder.duration = resourceObj.optDouble("duration").toTimeMs()
        resourceMetricsBuilder.initiator_type = resourceObj.optString("initiatorType").orUnknown()
        resourceMetricsBuilder.next_hop_protocol =
            resourceObj.optString("nextHopProtocol").orUnknown()
        resourceMetricsBuilder.worker_start = resourceObj.optDouble("workerStart").toTimeMs()
        resourceMetricsBuilder.redirect_start = resourceObj.optDouble("redirectStart").toTimeMs()
        resourceMetricsBuilder.redirect_end = resourceObj.optDouble("redirectEnd").toTimeMs()
        resourceMetricsBuilder.fetch_start = resourceObj.optDouble("fetchStart").toTimeMs()
        resourceMetricsBuilder.domain_loolup_start =
            resourceObj.optDouble("domainLookupStart").toTimeMs()
        resourceMetricsBuilder.domain_lookup_end =
            resourceObj.optDouble("domainLookupEnd").toTimeMs()
        resourceMetricsBuilder.connect_start = resourceObj.optDouble("connectStart").toTimeMs()
        resourceMetricsBuilder.conenct_end = resourceObj.optDouble("connectEnd").toTimeMs()
        resourceMetricsBuilder.secure_connection_start =
            resourceObj.optDouble("secureConnectionStart").toTimeMs()
        resourceMetricsBuilder.request_start = resourceObj.optDouble("requestStart").toTimeMs()
        resourceMetricsBuilder.response_start = resourceObj.optDouble("responseStart").toTimeMs()
        resourceMetricsBuilder.response_end = resourceObj.optDouble("responseEnd").toTimeMs()
        // sizes are bytes, not times
        resourceMetricsBuilder.transfer_size = resourceObj.optInt("transferSize")
        resourceMetricsBuilder.encoded_body_size =
            resourceObj.optInt("encodedBodySize")
        resourceMetricsBuilder.decoded_body_size =
            resourceObj.optInt("decodedBodySize")

        return resourceMetricsBuilder.build()
    }

    /**
     * Returns null instead of throwing when the stripped text is not a JSON array, so
     * onPageFinished skips parsing.
     */
    @Throws(IOException::class)
    private fun parseJsonArray(json: String?): JSONArray? {
        val strippedJson = stripQuotes(json)
        try {
            return JSONArray(strippedJson)
        } catch (e: JSONException) {
            ThanosSelfLog.logErrorLazy(TAG) { e.message }
        }
        return null
    }

    /**
     * Unlike parseResourceArray, a malformed paint entry propagates its JSONException to the
     * caller.
     */
    @Throws(JSONException::class)
    private fun parsePaintArray(paints: JSONArray) {
        for (i in 0 until paints.length()) {
            mPerformanceBuilder.paints.add(parsePaintMetrics(paints.getJSONObject(i)))
        }
    }

    private fun parsePaintMetrics(paintObj: JSONObject): WebViewPerformancePaintMetrics {
        val paintMetricsBuilder = WebViewPerformancePaintMetrics.Builder()
        paintMetricsBuilder.name = paintObj.optString("name").orUnknown()
        paintMetricsBuilder.entry_type = paintObj.optString("entryType").orUnknown()
        paintMetricsBuilder.start_time = paintObj.optDouble("startTime").toTimeMs()
        paintMetricsBuilder.duration = paintObj.optDouble("duration").toTimeMs()
        return paintMetricsBuilder.build()
    }

    /**
     * Drops the surrounding quotes of the evaluated script result and removes escape backslashes.
     */
    @Throws(IOException::class)
    private fun stripQuotes(json: String?): String? {
        // Cuts off the first and last character, then deletes every backslash, so an input like
        // "[[],[],{\"a\":1}]" becomes [[],[],{"a":1}]; a backslash inside a value is removed too.
        json?.let { it ->
            return it.substring(1, it.length - 1).replace("\\", "")
        }
        return null
    }

    /**
     * URL may look like
     * javascript:(function() { window.location.replace('https://www.example.com')})()
     * get real URL from this format URL string
     */
    private fun normalizeUrl(url: String?): String {
        // Picks the quote style from whether "('" appears, then takes the text between "('" and
        // "')" (or the double-quote pair), skipping the two opening characters with +2. A null URL
        // becomes "unknown".
        if (url?.contains("window.location.replace") == true) {
            val quote = if (url.contains("('")) "'" else "\""
            val replaceStartIndex = url.indexOf("(" + quote) + 2
            val replaceEndIndex = url.indexOf(quote + ")")
            return url.substring(replaceStartIndex, replaceEndIndex)
        }
        return url.orUnknown()
    }

    /**
     * The starting background flag is the inverse of the SDK's enabled state; onForegroundChanged
     * updates it later.
     */
    private fun createPerformanceBuilder(): WebViewPagePerformance.Builder =
        WebViewPagePerformance.Builder()
            .app_on_background(!ThanosApiHolder.getInstance().isEnabled())

    private fun String?.orUnknown(): String = this ?: "unknown"

    /**
     * Multiplies by 1000 and truncates, so 12.3456 becomes 12345; NaN converts to 0 and values too
     * large for Int clamp to Int.MAX_VALUE.
     */
    private fun Double?.toTimeMs(): Int = (this?.times(1e3))?.toInt() ?: 0
    /**
     * optLong gives 0 for a missing key, so absent timing fields stay 0; otherwise 1500 becomes
     * 1500000.
     */
    private fun Long?.toMicros(): Long = this?.times(1000) ?: 0L
    private fun Long?.orZero(): Long = this ?: 0L

    /**
     * Reads network details at finish time, so they describe the network when the page completed,
     * not when it started.
     */
    private fun fillNetworkInfo() {
        mPerformanceBuilder.network_state = ActiveNetworkInfo.getNetworkState()
        mPerformanceBuilder.network_operator = ActiveNetworkInfo.getNetworkOperatorName()
        mPerformanceBuilder.radio_access_technology = ActiveNetworkInfo.getRadioAccessTechnology()
    }

    /**
     * Timing values are read as whole longs and scaled by 1000 before they are stored in the
     * *_timestamp_usec fields.
     */
    private fun parseTimingMetrics(timingObj: JSONObject) {
        val timingMetricsBuilder = WebViewPerformanceTimingMetrics.Builder()
        timingMetricsBuilder.navigation_start_timestamp_usec =
            timingObj.optLong("navigationStart").toMicros()
        timingMetricsBuilder.unload_event_start =
            timingObj.optLong("unloadEventStart").toMicros()
        timingMetricsBuilder.unload_event_end = timingObj.optLong("unloadEventEnd").toMicros()
        timingMetricsBuilder.redirect_start_timestamp_usec =
            timingObj.optLong("redirectStart").toMicros()
        timingMetricsBuilder.redirect_end_timestamp_usec =
            timingObj.optLong("redirectEnd").toMicros()
        timingMetricsBuilder.fetch_start_timestamp_usec =
            timingObj.optLong("fetchStart").toMicros()
        timingMetricsBuilder.domain_lookup_start_timestamp_usec =
            timingObj.optLong("domainLookupStart").toMicros()
        timingMetricsBuilder.domain_lookup_end_timestamp_usec =
            timingObj.optLong("domainLookupEnd").toMicros()
        timingMetricsBuilder.connect_start_timestamp_usec =
            timingObj.optLong("connectStart").toMicros()
        timingMetricsBuilder.connect_end_timestamp_usec =
            timingObj.optLong("connectEnd").toMicros()
        timingMetricsBuilder.secure_connection_start_timestamp_usec =
            (timingObj.optLong("secureConnectionStart").toMicros())
        timingMetricsBuilder.request_start_timestamp_usec =
            timingObj.optLong("requestStart").toMicros()
        timingMetricsBuilder.response_start_timestamp_usec =
            timingObj.optLong("responseStart").toMicros()
        timingMetricsBuilder.response_end_timestamp_usec =
            timingObj.optLong("responseEnd").toMicros()
        timingMetricsBuilder.dom_loading_timestamp_usec = timingObj.optLong("domLoading").toMicros()
        timingMetricsBuilder.dom_interactive_timestamp_usec =
            timingObj.optLong("domInteractive").toMicros()
        timingMetricsBuilder.dom_content_loaded_event_start_timestamp_usec =
            timingObj.optLong("domContentLoadedEventStart").toMicros()
        timingMetricsBuilder.dom_content_loaded_event_end_timestamp_usec =
            timingObj.optLong("domContentLoadedEventEnd").toMicros()
        timingMetricsBuilder.dom_complete_timestamp_usec =
            timingObj.optLong("domComplete").toMicros()
        timingMetricsBuilder.load_event_start_timestamp_usec =
            timingObj.optLong("loadEventStart").toMicros()
        timingMetricsBuilder.load_event_end_timestamp_usec =
            timingObj.optLong("loadEventEnd").toMicros()

        mPerformanceBuilder.timing(timingMetricsBuilder.build())
    }

    /**
     * Later calls for the same URL overwrite earlier ones, except that NETWORK never replaces an
     * existing CACHE entry.
     */
    private fun putResourceTypes(
        url: String?,
        isSystemResource: Boolean,
        map: HashMap<String, ResourceFromType>
    ) {
        // true records SYSTEM. Otherwise CACHE is recorded if any cache package supports the URL,
        // else NETWORK. With no CacheManager config, or no
        // packages, nothing is recorded.
        if (isSystemResource) {
            url?.let {
                map.put(it, ResourceFromType.SYSTEM)
            }
        } else {
            // filter cached resources
            CacheManager.getInstance()?.config?.packages?.forEach {
                url?.let { url ->
                    if (it.isSupport(url)) {
                        map.put(url, ResourceFromType.CACHE)
                    } else if (map[url] != ResourceFromType.CACHE) {
                        map.put(url, ResourceFromType.NETWORK)
                    }
                }
            }
        }
    }
}
