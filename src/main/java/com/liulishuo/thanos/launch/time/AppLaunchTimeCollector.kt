/*
 * Measures cold and hot app launches in microseconds and turns each launch into one AppLaunchTime
 * record. A cold launch begins in onColdLaunchStart, and a hot launch is armed when the app
 * returns to the foreground. Each milestone timestamp is stored in LaunchTimeTracker. The first
 * activity pause after a launch computes the durations, logs the record, encodes it, passes it on
 * for upload, and then resets both the tracker and the builder. isLaunchPending is shared by all
 * callbacks and gates the resume, start and pause handling, so one record is produced per launch.
 */
package com.liulishuo.thanos.launch.time

import android.app.Activity
import com.liulishuo.thanossdk.ActivityEventDispatcher
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.callback.ActivityLifecycleListener
import com.liulishuo.thanossdk.callback.ApplicationStateListener
import com.liulishuo.thanossdk.callback.Registrable
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import okio.ByteString
import thanos.AppLaunchTime
import thanos.Thanos

//收集彻底冷启动和热启动的时间
object AppLaunchTimeCollector : AppLaunchListener,
        ApplicationStateListener, ActivityLifecycleListener, Registrable {

    const val TAG = "CollectAppLaunchTime"

    //等待启动，需要收集上报
    var isLaunchPending = false

    //打点记录
    var launchTimeBuilder = AppLaunchTime.Builder()

    /**
     * Lifecycle events are only received when a config exists and has isCollectAppLaunchTime set;
     * otherwise this object is never added to the dispatcher.
     */
    override fun register() {
        ThanosApiHolder.getInstance().getConfig()?.let {
            if (it.isCollectAppLaunchTime) {
                ActivityEventDispatcher.addListener(this)
            }
        }
    }

    /**
     * Marks the record as COLD, stores the start both in the builder and in the tracker, and arms
     * the pending flag for the next pause.
     */
    override fun onColdLaunchStart(usec: Long) {
        launchTimeBuilder.type(AppLaunchTime.LaunchType.COLD)
        launchTimeBuilder.launch_start_timestamp_usec(usec)
        LaunchTimeTracker.setLaunchStartUsec(usec)
        isLaunchPending = true
    }

    override fun onInitializeDone(usec: Long) {
        LaunchTimeTracker.setInitializeEndUsec(usec)
    }

    override fun onActivityCreated(usec: Long) {
        LaunchTimeTracker.setCreateEndUsec(usec)
    }

    /**
     * Returning to the foreground re-arms collection as a HOT launch. The start time is filled in
     * later, from onActivityStarted or onActivityResumed.
     */
    override fun onForegroundChanged(background: Boolean) {
        if (!background) {
            isLaunchPending = true
            launchTimeBuilder.type(AppLaunchTime.LaunchType.HOT)
        }
    }

    override fun onActivityResumed(activity: Activity, usec: Long, pageId: String?) {
        // Foreground changes reach onForegroundChanged only after this registration, so a hot
        // launch can be detected only after at least one activity has resumed.
        ThanosApiHolder.getInstance().addApplicationStateListener(this)
        if (isLaunchPending) {
            LaunchTimeTracker.setPageAppearUsec(usec)
        }
    }

    override fun onActivityStarted(activity: Activity, usec: Long, pageId: String?) {
        if (isLaunchPending) {
            LaunchTimeTracker.setHotLaunchStartUsec(usec)
        }
    }

    /**
     * The page-finished time is recorded on every pause, but durations are computed only while a
     * launch is pending. The flag is cleared first, so later pauses do nothing until the next
     * launch.
     */
    override fun onActivityPaused(activity: Activity, usec: Long, pageId: String?) {
        LaunchTimeTracker.setPageFinishedUsec(usec)
        if (isLaunchPending) {
            isLaunchPending = false
            // Any type other than HOT, including a type that was never set, takes the cold branch.
            if (AppLaunchTime.LaunchType.HOT == launchTimeBuilder.type) {
                // A value of 0 means onActivityStarted did not record a start, so the resume time
                // is used instead. For example, a start at 5_000_000 and a pause at 5_800_000 give
                // 800_000 for both the page-load and the hot-launch durations.
                if (LaunchTimeTracker.hotLaunchStartUsec != 0L) {
                    launchTimeBuilder.launch_start_timestamp_usec(LaunchTimeTracker.hotLaunchStartUsec)
                } else {
                    launchTimeBuilder.launch_start_timestamp_usec(LaunchTimeTracker.pageAppearUsec)
                }
                launchTimeBuilder.page_load_duration_usec(
                    LaunchTimeTracker.pageFinishedUsec -
                            toLongOrZero(launchTimeBuilder.launch_start_timestamp_usec)
                )
                launchTimeBuilder.hot_launch_duration_usec(
                    LaunchTimeTracker.pageFinishedUsec -
                            toLongOrZero(launchTimeBuilder.launch_start_timestamp_usec)
                )
            } else {
                // Example: launch 1_000_000, init end 1_300_000, create end 1_500_000, appear
                // 1_600_000 and finish 2_000_000 give init 300_000, create 200_000, page load
                // 400_000 and cold 1_000_000.
                launchTimeBuilder.initialize_duration_usec(
                    LaunchTimeTracker.initializeEndUsec - LaunchTimeTracker.launchStartUsec
                )
                launchTimeBuilder.create_duration_usec(
                    LaunchTimeTracker.createEndUsec - LaunchTimeTracker.initializeEndUsec
                )
                launchTimeBuilder.page_load_duration_usec(
                    LaunchTimeTracker.pageFinishedUsec - LaunchTimeTracker.pageAppearUsec
                )
                launchTimeBuilder.cold_launch_duration_usec(
                    LaunchTimeTracker.pageFinishedUsec - LaunchTimeTracker.launchStartUsec
                )
            }

            // The page id of the activity being paused is attached to the record.
            launchTimeBuilder.page_id(pageId)
            val proto = launchTimeBuilder.build()
            logLaunchTime(proto)
            val bt = ByteString.of(*proto.encode())
            uploadLaunchTime(bt)
            // Resetting here means stale timestamps and the launch type cannot leak into the next
            // launch's record.
            LaunchTimeTracker.clean()
            launchTimeBuilder = AppLaunchTime.Builder()
        }
    }

    private fun uploadLaunchTime(bt: ByteString) {
        ThanosApiHolder.getInstance().getConfig()?.let {
            if (it.isCollectAppLaunchTime) {
                // Only registers a callback: when it is invoked with the common property, it wraps
                // the encoded launch bytes in a Thanos envelope named AppLaunchTime and returns
                // that envelope's encoding.
                ThanosApiHolder.getInstance().setCommonPropertyCallback {
                    Thanos.Builder()
                        .common_property(it)
                        .message_name("AppLaunchTime")
                        .message_bytes(bt)
                        .build().encode()
                }
            }
        }
    }

    private fun logLaunchTime(proto: AppLaunchTime) {
        ThanosSelfLog.logErrorLazy(TAG) { proto.toString() }
    }

    /**
     * A builder field that was never set reads as null and is treated as 0.
     */
    private fun toLongOrZero(l: Long?): Long {
        return l ?: 0L
    }

}
