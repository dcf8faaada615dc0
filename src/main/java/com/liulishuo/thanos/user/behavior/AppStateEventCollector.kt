/*
 * Reports the app entering the foreground (ACTIVE) or the background (BACKGROUND) as a timestamped
 * ClientAppStateEvent, which is sent through ProtoEventReporter and logged under TAG.
 */
package com.liulishuo.thanos.user.behavior

import okio.ByteString
import thanos.ClientAppStateEvent
import com.liulishuo.thanossdk.utils.TimeUtils

object AppStateEventCollector {

    private var TAG = "CollectAppStateEvent"

    private var appStateBuilder = ClientAppStateEvent.Builder()

    fun reportBackground() {
        val appEvent = appStateBuilder
            .event_type(ClientAppStateEvent.EventType.BACKGROUND)
            .timestamp_usec(TimeUtils.currentTimeMicros())
            .build()

        ProtoEventReporter.reportProto("ClientAppStateEvent", ByteString.of(*appEvent.encode()))

        ProtoEventReporter.logEvent(TAG, appEvent)

        // A new builder for each event keeps fields from carrying over from one report to the
        // next.
        this.appStateBuilder = ClientAppStateEvent.Builder()
    }

    fun reportForeground() {
        val appEvent = appStateBuilder
            .event_type(ClientAppStateEvent.EventType.ACTIVE)
            .timestamp_usec(TimeUtils.currentTimeMicros())
            .build()

        ProtoEventReporter.reportProto("ClientAppStateEvent", ByteString.of(*appEvent.encode()))

        ProtoEventReporter.logEvent(TAG, appEvent)

        this.appStateBuilder = ClientAppStateEvent.Builder()
    }

    /**
     * Exposes the private tag, which has no public accessor of its own.
     */
    fun getTag(): String {
        return TAG
    }

}
