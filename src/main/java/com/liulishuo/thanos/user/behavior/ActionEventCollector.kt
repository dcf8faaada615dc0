/*
 * Builds a ClientActionEvent for each reported view from the current time, the page id stored by
 * the last onPageAppear, the view path from ViewPathBuilder, and any attributes stored by
 * putAttribute since the previous action. register adds it to UserBehaviorCollector's listeners,
 * which is the only way currentPageId gets set. Each event is encoded, passed to
 * ProtoEventReporter and logged.
 */
package com.liulishuo.thanos.user.behavior

import android.view.View
import java.util.HashMap
import okio.ByteString
import thanos.ClientActionEvent
import com.liulishuo.thanossdk.utils.TimeUtils

object ActionEventCollector : UserBehaviorListener {

    private var TAG = "CollectActionEvent"

    private var actionBuilder = ClientActionEvent.Builder()

    private var pendingAttributes: HashMap<String, String> = HashMap()

    // pageId 由页面出现事件设置
    private var currentPageId: String? = null

    fun reportAction(view: View) {

        val current = TimeUtils.currentTimeMicros()

        val viewPair = ViewPathBuilder.buildViewPath(view)

        // Example: currentPageId "Home" with a second element "Tab" gives "Home#Tab"; with
        // currentPageId null, Kotlin string concatenation yields "null#Tab".
        val pageIdWithSub = if (viewPair.second == null) {
            currentPageId
        } else {
            currentPageId + "#" + viewPair.second
        }

        val message = actionBuilder
            .action_timestamp_usec(current)
            .attributes(this.pendingAttributes)
            .page_id(pageIdWithSub)
            .action_view_id(viewPair.first)
            .build()

        ProtoEventReporter.reportProto("ClientActionEvent", ByteString.of(*message.encode()))

        ProtoEventReporter.logEvent(TAG, message)

        // clear
        this.pendingAttributes = HashMap()
    }

    /**
     * Disappear events are ignored, so the page id stays until the next appear.
     */
    override fun onPageDisappear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
    }

    override fun onPageAppear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
        this.currentPageId = pageId
    }

    fun register() {
        UserBehaviorCollector.addListener(this)
    }

    /**
     * 缓存 attribute
     */
    fun putAttribute(key: String?, value: String?) {
        if (key != null && value != null) {
            pendingAttributes[key] = value
        }
    }
}
