/*
 * Turns log calls, errors, custom metrics and raw proto messages into Thanos envelopes and hands
 * their encoded bytes to ThanosHandler. Each record takes the same path: a config switch and the
 * enabled flag gate it, a CommonProperty is built under a lock, an optional interceptor may drop
 * it, and the payload is wrapped in a Thanos envelope inside a handler block. User identity is set
 * through updateUserId, which writes or reads a temp file and updates the shared client meta
 * builder under the same lock. setFileLogging(true) must be called before any record is queued or
 * most handler commands are sent.
 */
package com.liulishuo.thanossdk.api

import android.content.Context
import android.os.Looper
import android.os.Process
import com.liulishuo.thanossdk.ConfigStore
import com.liulishuo.thanossdk.heartbeatInterval
import com.liulishuo.thanossdk.ignoreCodeLog
import com.liulishuo.thanossdk.logFileMaxSize
import com.liulishuo.thanossdk.logFileValidTimeInterval
import com.liulishuo.thanossdk.needStop
import com.liulishuo.thanossdk.needStopHeartbeat
import com.liulishuo.thanossdk.onlyWifi
import com.liulishuo.thanossdk.ThanosBroadcastReceiver
import com.liulishuo.thanossdk.ThanosHandler
import com.liulishuo.thanossdk.host
import com.liulishuo.thanossdk.read
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.callback.ThanosDataInterceptor
import com.liulishuo.thanossdk.network.ThanosNetworkClient
import com.liulishuo.thanossdk.utils.NetworkUtils
import com.liulishuo.thanossdk.utils.StorageDirs
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import com.liulishuo.thanossdk.utils.TimeUtils
import com.liulishuo.thanossdk.utils.FileUtils.readFirstLine
import com.liulishuo.thanossdk.utils.FileUtils.writeString
import java.io.IOException
import java.util.TimeZone
import java.util.UUID
import okio.ByteString
import thanos.ClientCustomPerformanceMetrics
import thanos.ClientError
import thanos.ClientLog
import thanos.ClientMeta
import thanos.CommonProperty
import thanos.Thanos

/**
 * config supplies ignoreCodeLog and the values getSdkVersion lists. handler receives every encoded
 * envelope and the numeric commands. clientMetaBuilder is shared and is changed by
 * setClientMetaUser. network is used only for fetchConfig. thanosConfigApi supplies the per-kind
 * write switches.
 */
class ThanosApiImpl(
    @get:JvmName("getConfigStore") val config: ConfigStore,
    val handler: ThanosHandler,
    val clientMetaBuilder: ClientMeta.Builder,
    val network: ThanosNetworkClient,
    val thanosConfigApi: ThanosConfig
) : ThanosSdkApi, ThanosLogWriter {

    /**
     * Starts false, so isLogFileReady rejects every record and gated handler command until
     * setFileLogging(true) is called.
     */
    private var enabled = false
    /**
     * refreshLogFile sets this on each updateUserId call. When it is false, updateUserId takes the
     * user id from the temp file instead of from its argument.
     */
    private var persistEnabled = true
    /**
     * hasLogFile and isEnabled return this value. uploadLogs sets it to true and flushLogs sets it
     * to false.
     */
    private var running = true

    /**
     * Only one interceptor is kept, so a later addDataInterceptor replaces the earlier one. While
     * this is null, no record is dropped.
     */
    private var dataIntercept: ThanosDataInterceptor? = null

    /**
     * Listeners are never removed. The same listener can be added twice and then gets each
     * callback twice. They are notified in the order they were added.
     */
    private val applicationStateListeners = ArrayList<ApplicationStateListener>()

    // 复用的公共属性 Builder，每条记录都由它生成 CommonProperty
    private val commonPropertyBuilder = CommonProperty.Builder()

    /**
     * 构建每条记录的公共属性信息
     */
    private fun buildCommonProperty(): CommonProperty {
        // This lock also guards clientMetaBuilder, which setClientMetaUser changes, so a record
        // never sees half-updated user fields. Each call gives a fresh UUID and a timestamp taken
        // on the caller's thread, before the record is queued.
        return synchronized(commonPropertyBuilder) {
            commonPropertyBuilder
                .client_meta(clientMetaBuilder.build())
                .uuid(UUID.randomUUID().toString())
                .platform(CommonProperty.Platform.CLIENT)
                .log_struct_created_timestamp_usec(TimeUtils.currentTimeMicros())
                .tm_gmtoff(TimeZone.getDefault().rawOffset / 1000)
                .build()
        }
    }

    /**
     * 网络可用时立即写入 [userId]，否则注册广播接收器
     */
    private fun refreshLogFile(context: Context, userId: Long?) {
        // Only a Wi-Fi connection takes this branch; any other connection state takes the else
        // branch.
        if (NetworkUtils.isWifiConnected(context)) {
            setPersistEnabled(true)
            writeUserIdToFile(context, userId)
            ThanosBroadcastReceiver.unregister(context)
        } else {
            // Without Wi-Fi the new id is not written. updateUserId then falls back to whatever
            // the temp file already holds, and the receiver is registered.
            setPersistEnabled(false)
            ThanosBroadcastReceiver.register(context)
        }
    }

    /**
     * 将 [userId] 写入到临时文件中
     */
    private fun writeUserIdToFile(context: Context, userId: Long?) {
        val tmpFile = StorageDirs.getTempInfoFile(context)
        val userIdStr = userId?.toString()
        if (userIdStr == null) {
            // 优先删除文件；若删除失败则置空
            if (!tmpFile.delete()) {
                // If the file is left with an empty line, the later toLong in updateUserId throws
                // NumberFormatException, and that is mapped to a null user.
                writeString(tmpFile, "")
            }
        } else {
            writeString(tmpFile, userIdStr)
        }
    }

    /**
     * isWriteCustomLog and the enabled flag gate this call. No interceptor runs for custom
     * messages, and protoBytes is wrapped unchanged under messageName.
     */
    override fun writeProtoMessage(messageName: String, protoBytes: ByteString) {
        if (!thanosConfigApi.isWriteCustomLog || !isLogFileReady()) return
        val commonProperty = buildCommonProperty()
        // The CommonProperty is fixed before posting. Only building the envelope and calling
        // encode run inside the block the handler executes.
        handler.uploadBytesBlock {
            val thanos = Thanos.Builder()
                .common_property(commonProperty)
                .message_name(messageName)
                .message_bytes(protoBytes)
                .build()
            thanos.encode()
        }
    }

    /**
     * logVerbose through logError differ only in their level, from 1 to 5. Null strings become
     * "unknown". Null thread ids mark the call as direct, so writeClientLog also prints it
     * locally.
     */
    override fun logVerbose(
        tag: String?,
        message: String?,
        line: Int,
        fileName: String?,
        funcName: String?
    ) {
        writeClientLog(
            level = 1,
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = null,
            mainThreadId = null
        )
    }

    override fun logDebug(
        tag: String?,
        message: String?,
        line: Int,
        fileName: String?,
        funcName: String?
    ) {
        writeClientLog(
            level = 2,
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = null,
            mainThreadId = null
        )
    }

    override fun logInfo(
        tag: String?,
        message: String?,
        line: Int,
        fileName: String?,
        funcName: String?
    ) {
        writeClientLog(
            level = 3,
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = null,
            mainThreadId = null
        )
    }

    override fun writeClientLogDataFromLogX(
        level: Int,
        message: String?,
        tag: String?,
        line: Int,
        fileName: String?,
        funcName: String?,
        threadId: Int,
        mainThreadId: Int
    ) {
        // For example, a LogX level of 4 is stored as 3, the level logInfo uses. Both thread ids
        // are non-null here, so writeClientLog skips the local print.
        writeClientLog(
            level = level - 1, // LogX 传入的日志级别需减一
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = threadId,
            mainThreadId = mainThreadId
        )
    }

    override fun logWarning(
        tag: String?,
        message: String?,
        line: Int,
        fileName: String?,
        funcName: String?
    ) {
        writeClientLog(
            level = 4,
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = null,
            mainThreadId = null
        )
    }

    override fun logError(
        tag: String?,
        message: String?,
        line: Int,
        fileName: String?,
        funcName: String?
    ) {
        writeClientLog(
            level = 5,
            message = message ?: "unknown",
            tag = tag ?: "unknown",
            line = line,
            fileName = fileName ?: "unknown",
            funcName = funcName ?: "unknown",
            threadId = null,
            mainThreadId = null
        )
    }

    /**
     * 写入 ClientLog
     */
    override fun writeClientLog(
        level: Int,
        message: String,
        tag: String,
        line: Int,
        fileName: String,
        funcName: String,
        threadId: Int?,
        mainThreadId: Int?
    ) {
        // 如果不是被 writeClientLogDataFromLogX 方法所调用，则需要单独打印日志
        if (threadId == null && mainThreadId == null) {
            // This runs before the gates and the interceptor, so the line is printed even when the
            // record is later dropped.
            ThanosSelfLog.printRaw(level, tag, message)
        }

        // 忽略代码日志、未开启 ClientLog 写入或日志文件未就绪时直接 return
        if (read(config, ignoreCodeLog) ||
            !thanosConfigApi.isWriteClientLog ||
            !isLogFileReady()
        ) {
            return
        }

        // The property is built before the interceptor runs, so the interceptor sees the current
        // client meta, including user_login set by setClientMetaUser. An interceptor returning
        // true drops the record; false or no interceptor lets it through.
        val commonProperty = buildCommonProperty()
        // 业务层进行数据拦截
        if (dataIntercept?.interceptClientLogData(
                appId = commonProperty.client_meta.app_id,
                deviceId = commonProperty.client_meta.device_id,
                appVersion = commonProperty.client_meta.app_version,
                osType = commonProperty.client_meta.os_type,
                osVersion = commonProperty.client_meta.os_version,
                deviceModel = commonProperty.client_meta.device_model,
                userId = commonProperty.client_meta.user_login,
                level = level,
                message = message,
                line = line,
                tag = tag,
                file = fileName,
                method = funcName
            ) == true
        ) return
        // Without a LogX id, the calling thread's id from Process.myTid is used.
        val tid = (threadId ?: Process.myTid()).toLong()
        // 有传入主线程 id 时据此判断，否则与主 Looper 的线程比较
        val isMainThread = mainThreadId?.let {
            // For example, threadId 1234 with mainThreadId 1234 gives true, and with mainThreadId
            // 1 gives false. Without mainThreadId, the current Java thread is compared with the
            // main Looper's thread.
            tid == it.toLong()
        } ?: (Thread.currentThread() == Looper.getMainLooper().thread)

        ThanosSelfLog.logVerboseLazy("ThanosApi") { "threadId = $tid isMainThread = $isMainThread" }

        // The record is built fully on the calling thread, so log_printed_timestamp_usec is the
        // call time, taken just after the common property timestamp.
        val clientLog = ClientLog.Builder()
            .log_level(ClientLog.LogLevel.fromValue(level))
            .message_body(message)
            .log_printed_timestamp_usec(TimeUtils.currentTimeMicros())
            .pid(Process.myPid().toLong())
            .tid(tid)
            .is_main_thread(isMainThread)
            .line(line)
            .tag(tag)
            .filename(fileName)
            .func_name(funcName)
            .build()

        // The ClientLog is encoded into the envelope's message_bytes under the fixed name
        // "ClientLog". The handler decides when the block runs.
        handler.uploadBytesBlock {
            val thanos = Thanos.Builder()
                .common_property(commonProperty)
                .message_name("ClientLog")
                .message_bytes(ByteString.of(*clientLog.encode()))
                .build()
            thanos.encode()
        }
    }

    /**
     * This follows the same path as writeClientLog without the thread fields: isWriteClientError
     * and enabled gate it, then the interceptor runs, then a ClientError envelope is queued.
     */
    override fun reportError(domain: String, code: Int, errorDescription: String) {
        if (!thanosConfigApi.isWriteClientError || !isLogFileReady()) return
        val commonProperty = buildCommonProperty()
        // 业务层进行数据拦截
        if (dataIntercept?.interceptClientErrorLogData(
                appId = commonProperty.client_meta.app_id,
                deviceId = commonProperty.client_meta.device_id,
                appVersion = commonProperty.client_meta.app_version,
                osType = commonProperty.client_meta.os_type,
                osVersion = commonProperty.client_meta.os_version,
                deviceModel = commonProperty.client_meta.device_model,
                userId = commonProperty.client_meta.user_login,
                domain = domain,
                code = code,
                errorDescription = errorDescription
            ) == true
        ) return
        val clientError = ClientError.Builder()
            .domain(domain)
            .code(code)
            .error_description(errorDescription)
            .build()
        handler.uploadBytesBlock {
            val thanos = Thanos.Builder()
                .common_property(commonProperty)
                .message_name("ClientError")
                .message_bytes(ByteString.of(*clientError.encode()))
                .build()
            thanos.encode()
        }
    }

    override fun writeCustomPerformance(
        domain: String,
        action: String,
        value: Double,
        attributes: Map<String, String>
    ) {
        // No ThanosConfig switch applies to metrics; only the enabled flag gates them.
        if (!isLogFileReady()) return
        val commonProperty = buildCommonProperty()
        // 实时读取系统时间
        val timeUsec = System.currentTimeMillis() * 1000

        // 业务层进行数据拦截
        if (dataIntercept?.interceptClientCustomPerformanceData(
                appId = commonProperty.client_meta.app_id,
                deviceId = commonProperty.client_meta.device_id,
                appVersion = commonProperty.client_meta.app_version,
                osType = commonProperty.client_meta.os_type,
                osVersion = commonProperty.client_meta.os_version,
                deviceModel = commonProperty.client_meta.device_model,
                userId = commonProperty.client_meta.user_login,
                domain = domain,
                action = action,
                value = value,
                duration = timeUsec,
                attributes = attributes
            ) == true
        ) return

        // timeUsec goes both to the interceptor's duration argument and to the record's
        // timestamp_usec. It is milliseconds times 1000, so 1_500 ms becomes 1_500_000.
        val clientCustomPerformanceMetrics = ClientCustomPerformanceMetrics.Builder()
            .domain(domain)
            .action(action)
            .value(value)
            .timestamp_usec(timeUsec)
            .attributes(attributes)
            .build()
        handler.uploadBytesBlock {
            val thanos = Thanos.Builder()
                .common_property(commonProperty)
                .message_name("ClientCustomPerformanceMetrics")
                .message_bytes(
                    ByteString.of(*clientCustomPerformanceMetrics.encode())
                )
                .build()
            thanos.encode()
        }
    }

    /**
     * The callback runs inside the handler block, so the CommonProperty it receives is built when
     * the block executes, not at this call. The bytes it returns are what gets queued.
     */
    override fun setCommonPropertyCallback(callback: (CommonProperty) -> ByteArray) {
        if (!isLogFileReady()) return
        handler.uploadBytesBlock { callback.invoke(buildCommonProperty()) }
    }

    override fun isLogFileReady(): Boolean {
        return enabled
    }

    /**
     * refreshLogFile must run first, because it sets persistEnabled, and that decides whether uId
     * is the argument or the stored first line. A stored "42" becomes 42; a non-numeric line is
     * logged and becomes null. The resolved id is used for both fetchConfig and the client meta.
     */
    override fun updateUserId(context: Context, userId: Long?) {
        refreshLogFile(context, userId)
        var uId: Long? = userId
        if (!isPersistEnabled()) {
            uId = try {
                getLogFilePath(context)?.toLong()
            } catch (e: NumberFormatException) {
                ThanosSelfLog.logErrorLazy("ThanosApi") { e.message }
                null
            }
        }
        // ConfigFetchCallback is given this instance. userId is sent as its decimal string, or
        // null when no id was resolved.
        network.fetchConfig(
            userId = uId?.toString(),
            callback = ConfigFetchCallback(this)
        )
        setClientMetaUser(uId)
    }

    fun setPersistEnabled(value: Boolean) {
        persistEnabled = value
    }

    fun isPersistEnabled(): Boolean {
        return persistEnabled
    }

    /**
     * deleteLogFile, enableCrashReporting and stop only post a message to the handler, and only
     * while enabled is true. Otherwise the call does nothing.
     */
    override fun deleteLogFile(filePath: String) {
        if (isLogFileReady()) {
            handler.sendMessage(1006, filePath)
        }
    }

    /**
     * Returns eight "key = value" lines, one per entry read from config, each ending in a newline.
     */
    override fun getSdkVersion(): String {
        var s = ""
        s += "host = ${read(config, host)}\n"
        s += "needStop = ${read(config, needStop)}\n"
        s += "needStopHeartbeat = ${read(config, needStopHeartbeat)}\n"
        s += "onlyWifi = ${read(config, onlyWifi)}\n"
        s += "ignoreCodeLog = ${read(config, ignoreCodeLog)}\n"
        s += "heartbeatInterval = ${read(config, heartbeatInterval)}\n"
        s += "logFileMaxSize = ${read(config, logFileMaxSize)}\n"
        s += "logFileValidTimeInterval = ${
            read(
                config, logFileValidTimeInterval
            )
        }\n"
        return s
    }

    override fun enableCrashReporting() {
        if (isLogFileReady()) {
            handler.sendMessage(1005)
        }
    }

    override fun stop() {
        if (isLogFileReady()) {
            handler.sendMessage(1007)
        }
    }

    /**
     * The only setter of enabled, the flag that isLogFileReady returns and that gates every
     * writer.
     */
    override fun setFileLogging(value: Boolean) {
        enabled = value
    }

    override fun setConsoleLogging(value: Boolean) {
        running = value
    }

    /**
     * Returns running, which is set by setConsoleLogging, uploadLogs and flushLogs.
     */
    override fun hasLogFile(): Boolean {
        return running
    }

    override fun isEnabled(): Boolean {
        return hasLogFile()
    }

    /**
     * Affects only ThanosSelfLog printing, not what is recorded or uploaded.
     */
    override fun setLogEnabled(enabled: Boolean) {
        // 控制 thanosLog 输出
        ThanosSelfLog.setEnabled(enabled)
    }

    /**
     * This is sent without the enabled check that deleteLogFile, enableCrashReporting and stop
     * use, and so is its neighbour below.
     */
    override fun simulateGoodFetchLogFile() {
        handler.sendMessage(2000)
    }

    override fun simulateBadFetchLogFile() {
        handler.sendMessage(2001)
    }

    override fun addApplicationStateListener(applicationStateListener: ApplicationStateListener) {
        this.applicationStateListeners.add(applicationStateListener)
    }

    /**
     * Clears running, tells each listener the app left the foreground, then asks the handler for a
     * proactive upload with false.
     */
    override fun flushLogs() {
        setConsoleLogging(false)
        applicationStateListeners.forEach { listener ->
            listener.onForegroundChanged(false)
        }
        ThanosSelfLog.logVerboseLazy("ThanosApi") { "applicationInBackground is called" }
        handler.uploadLogFileProactive(false)
    }

    /**
     * The order is: set running, notify listeners with true, start the timer upload, then request
     * a proactive upload with true.
     */
    override fun uploadLogs() {
        setConsoleLogging(true)
        applicationStateListeners.forEach { listener ->
            listener.onForegroundChanged(true)
        }
        handler.uploadLogFileByTimer()
        handler.uploadLogFileProactive(true)
        ThanosSelfLog.logVerboseLazy("ThanosApi") { "applicationInForeground is called" }
    }

    override fun addDataInterceptor(thanosDataIntercept: ThanosDataInterceptor) {
        this.dataIntercept = thanosDataIntercept
    }

    /**
     * Returns the first line of the temp info file, the line that writeUserIdToFile fills with the
     * user id.
     */
    override fun getLogFilePath(context: Context): String? =
        readFirstLine(StorageDirs.getTempInfoFile(context))

    /**
     * 日志目录大小，单位 KB
     */
    @Throws(IOException::class)
    fun getLogFileSizeKb(): Long? {
        // Integer division truncates, e.g. 5_000 becomes 4. A null directory size stays null.
        return StorageDirs.getDirSize()?.let { it / 1024 }
    }

    /**
     * Always returns the constructor's instance, so the result is never null.
     */
    override fun getConfig(): ThanosConfig? {
        return thanosConfigApi
    }

    /**
     * Only updates the user fields of the client meta; no file is touched here.
     */
    override fun cleanupLogs(context: Context, userId: Long?) {
        setClientMetaUser(userId)
    }

    /** The user fields of the client meta, under the lock that commonProperty builds with. */
    private fun setClientMetaUser(userId: Long?) {
        // user_logged is true exactly when userId is non-null. buildCommonProperty reads the same
        // clientMetaBuilder, so records built after this carry the new user.
        synchronized(commonPropertyBuilder) {
            commonPropertyBuilder.client_meta(
                clientMetaBuilder
                    .user_login(ThanosApiHolder.formatUserLogin(userId))
                    .user_logged(userId != null)
                    .build()
            )
        }
    }
}
