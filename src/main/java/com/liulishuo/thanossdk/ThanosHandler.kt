/*
 * Runs all native log work (init, message writes, uploads, deletes, destroy) one message at a time
 * on a single HandlerThread, keyed by integer message codes handled in handleMessage. Public calls
 * never touch mHandler directly: they submit a task to a fixed thread pool, which then posts the
 * Message, so the delivery order between separate sends is not fixed. Upload messages check the
 * needStop flags in config and the callback's log-file state. They also check ApiCallCounter; if
 * it is not zero, they register idleCallback, which later posts an immediate upload (1004).
 * Handling 1003 or 1004 reschedules the next 1003 after heartbeatInterval, which keeps the timer
 * running.
 */
package com.liulishuo.thanossdk

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.network.ThanosNetworkClient
import com.liulishuo.thanossdk.thanosnative.ThanosNative
import com.liulishuo.thanossdk.utils.DeviceInfo
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

/**
 * Serves as the Handler.Callback for mHandler, so every posted message reaches handleMessage on
 * handlerThread.
 */
class ThanosHandler(val config: ConfigStore, val network: ThanosNetworkClient) : Handler.Callback {
    private val TAG = "ThanosHandler"
    /**
     * Sets the pool size to the CPU count; the pool only posts messages, so the handler thread
     * still runs them one by one.
     */
    private val uploadLimit = DeviceInfo.getCpuCount()
    /**
     * Starts the thread at construction; hashCode in the name gives each instance a distinct
     * thread name.
     */
    private val handlerThread = HandlerThread("thanos-${hashCode()}").also { it.start() }
    /**
     * The looper already exists here because handlerThread was started when the field was
     * initialised.
     */
    private val mHandler by lazy {
        Handler(handlerThread.looper, this)
    }
    private val mExecutorService: ExecutorService by lazy {
        // Once destroy (1005) has shut the pool down, later sends are dropped, as the quit handler
        // drops them.
        (Executors.newFixedThreadPool(uploadLimit) as ThreadPoolExecutor).apply {
            rejectedExecutionHandler = ThreadPoolExecutor.DiscardPolicy()
        }
    }

    /**
     * API调用空闲后执行，补发一次即时上传
     */
    private val idleCallback = Runnable {
        // Clears its own registration first, so one idle period triggers one extra upload.
        ApiCallCounter.setIdleCallback(null)

        // 即时上传日志
        sendMessage(1004)
    }

    companion object {
        // 主动上传日志，延迟执行时间（s）
        const val proactiveDelay = 5L
    }

    private fun uploadLogFileByTimerNoVerify() {
        // The value is read as seconds; for example, 60 schedules the next 1003 after 60000 ms.
        val heartbeatInterval: Int = read(config, com.liulishuo.thanossdk.heartbeatInterval)
        ThanosSelfLog.logErrorLazy(TAG) { "uploadLogFileByTimerNoVerify is called, heartbeatInterval = ${heartbeatInterval.toLong()}" }

        // 定时上传日志文件
        sendMessageDelayedWithSeconds(1003, heartbeatInterval.toLong())
    }

    // 调用此接口不检查log是否ready
    private fun uploadLogFileProactiveNoVerify(isErrorLog: Boolean) {
        // Error logs wait proactiveDelay (5 s) before the 1002 runs; other logs are queued with no
        // delay.
        val delayTime = if (isErrorLog) {
            proactiveDelay
        } else {
            0L
        }

        ThanosSelfLog.logErrorLazy(TAG) { "uploadLogFileProactiveNoVerify is called, delayTime = $delayTime" }

        // 主动上传日志文件
        sendMessageDelayedWithSeconds(1002, delayTime)
    }

    fun uploadLogFileProactive(isErrorLog: Boolean) {
        // needStop blocks proactive uploads, while needStopHeartbeat only affects the timer path.
        if (read(config, needStop)) {
            return
        }

        // Obj may be null.
        if (!(ThanosApiHolder.getCallback()?.isLogFileReady() ?: false)) {
            return
        }

        uploadLogFileProactiveNoVerify(isErrorLog)
    }

    fun uploadLogFileByTimer() {
        // The timer also stops when needStopHeartbeat is set, even if needStop is not.
        if (read(config, needStop) ||
            read(config, needStopHeartbeat)) {
            return
        }

        // Obj may be null.
        if (!(ThanosApiHolder.getCallback()?.isLogFileReady() ?: false)) {
            return
        }

        uploadLogFileByTimerNoVerify()
    }

    /**
     * Takes a Message from mHandler's pool, so its target is already mHandler.
     */
    private fun obtainMessage(what: Int, obj: Any? = null): Message {
        val msg = mHandler.obtainMessage(what)
        msg.obj = obj
        return msg
    }

    private fun sendMessageDelayedWithSeconds(what: Int, delaySecond: Long) {
        ThanosSelfLog.logErrorLazy(TAG) { "sendMessageDelayedWithSeconds is called, msg what = $what, delaySecond = $delaySecond" }

        // The delay is applied by the Handler once the pool task runs; for example, delaySecond 5
        // becomes 5000 ms.
        mExecutorService.execute {
            val msg = obtainMessage(what)
            mHandler.sendMessageDelayed(msg, delaySecond * 1000)
        }
    }

    fun uploadBytesBlock(bytesBlock: () -> ByteArray?) {
        // The block travels as msg.obj and runs later on the handler thread, so the bytes are
        // built there and not on the caller's thread.
        mExecutorService.execute {
            // 写入message
            val msg = obtainMessage(1001, bytesBlock)
            mHandler.sendMessage(msg)
        }
    }

    fun sendMessage(what: Int, obj: Any? = null) {
        mExecutorService.execute {
            val msg = obtainMessage(what, obj)
            mHandler.sendMessage(msg)
        }
    }

    private fun quit() {
        // quitSafely lets messages that are already due finish before the looper stops; plain quit
        // drops everything still queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely()
        } else {
            handlerThread.quit()
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        ThanosSelfLog.logErrorLazy(TAG) { "handleMessage is called, msg what = ${msg?.what}" }

        // A null message or an unknown code matches no branch and does nothing.
        when (msg?.what) {
            // 主动上传日志文件
            1002 -> {
                if (!read(config, needStop)) {
                    // To make sure log file is valid.
                    if (ThanosApiHolder.getCallback()?.isLogFileReady() ?: false) {
                        // Delay upload
                        if (!ApiCallCounter.isZero()) {
                            ThanosSelfLog.logErrorLazy(TAG) { "delay upload once" }

                            // 空闲后由idleCallback补发一次即时上传
                            ApiCallCounter.setIdleCallback(idleCallback)
                            return false
                        }

                        // Drops queued 1002 and 1004 messages so a single fetch covers them.
                        mHandler.removeMessages(1002)
                        mHandler.removeMessages(1004)

                        network.uploadLogFiles(ThanosNative.fetchLogFile())
                    }
                }
            }
            // 定时上传、即时上传日志文件
            1004, 1003 -> {
                if (!read(config, needStop) &&
                    !read(config, needStopHeartbeat)) {
                    // To make sure callback isn't null and log file is ready.
                    if (ThanosApiHolder.getCallback()?.hasLogFile() ?: false) {
                        // Obj may be null.
                        if (ThanosApiHolder.getCallback()?.isLogFileReady() ?: false) {
                            if (!ApiCallCounter.isZero()) {
                                ThanosSelfLog.logErrorLazy(TAG) { "delay upload once" }

                                ApiCallCounter.setIdleCallback(idleCallback)
                                return false
                            }

                            // The old 1003 is removed before the next line posts a fresh one,
                            // which leaves one pending timer message.
                            mHandler.removeMessages(1004)
                            mHandler.removeMessages(1003)

                            uploadLogFileByTimerNoVerify()
                            network.uploadLogFiles(ThanosNative.fetchLogFile())
                        }
                    }
                }
            }
            // 写入message
            1001 -> {
                // Unchecked cast; the payload comes from uploadBytesBlock.
                val obj = msg.obj as () -> ByteArray?
                val result = obj()
                // A block that returns null writes nothing.
                if (result != null) {
                    ThanosNative.writeMessageData(result, result.size)
                }
            }
            // 初始化thanos
            1000 -> {
                // Expects a Pair of a directory path and an Int, which is passed to thanosInit.
                val pair = msg.obj as Pair<*, *>
                val dirPath = pair.first as String?
                var isBasicFileLogging = false

                if (dirPath != null) {
                    val fileDir = File(dirPath)
                    if (fileDir.exists()) {
                        val initResult = ThanosNative.thanosInit(dirPath,
                                pair.second as Int,
                                read(config, logFileValidTimeInterval))
                        // Only an init result of 0 enables file logging; a null path or a missing
                        // directory leaves it false.
                        isBasicFileLogging = (initResult == 0)
                    }
                }

                ThanosApiHolder.getCallback()?.setFileLogging(isBasicFileLogging)

                ThanosSelfLog.logErrorLazy(TAG) { "thanos init result = $isBasicFileLogging, dirPath = $dirPath" }

                // After init, this queues a proactive upload on the error-log path (5 s delay) and
                // starts the heartbeat timer.
                if (ThanosApiHolder.getCallback()?.hasLogFile() ?: false) {
                    // 初始化后，做一次即时上传
                    uploadLogFileProactive(true)
                    // 初始化后，做一次定时上传
                    uploadLogFileByTimerNoVerify()
                }
            }
            // 删除所有日志文件
            1007 -> {
                ThanosNative.deleteAllLogFile()
            }
            // 删除指定日志文件
            1006 -> {
                // msg.obj must be a String naming the file to delete.
                ThanosNative.deleteLogFile(msg.obj as String)
            }
            // 销毁thanos并退出线程
            1005 -> {
                // Destroys the native side first, then stops the looper, then shuts the pool so
                // later sends are discarded.
                ThanosNative.destroy()
                quit()
                mExecutorService.shutdown()
            }
            // 2000 and 2001 call the native good and bad fetch simulations.
            2000 -> {
                ThanosNative.simulateGoodFetchLogFile()
            }
            2001 -> {
                ThanosNative.simulateBadFetchLogFile()
            }
        }

        return false
    }
}
