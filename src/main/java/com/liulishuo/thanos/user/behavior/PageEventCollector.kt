/*
 * Turns the page appear and disappear notifications from UserBehaviorCollector into
 * ClientPageEvent messages once register has added it as a listener. Each event joins the page and
 * source ids with their sub ids and attaches the attributes collected by putAttribute since the
 * last page event. The event is then encoded, sent through ProtoEventReporter and logged, after
 * which the attribute map and builder are replaced so nothing carries into the next event.
 */
package com.liulishuo.thanos.user.behavior

import java.util.HashMap
import okio.ByteString
import thanos.ClientPageEvent

object PageEventCollector : UserBehaviorListener {

    const val TAG = "CollectPageEvent"

    private var pageBuilder = ClientPageEvent.Builder()

    private var attributes: HashMap<String, String> = HashMap()

    /**
     * Null keys or values are dropped; a repeated key keeps the latest value.
     */
    fun putAttribute(key: String?, value: String?) {
        if (key != null && value != null) {
            this.attributes[key] = value
        }
    }

    override fun onPageDisappear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
        // Example: pageId "Main" with pageSub "Home" gives "Main#Home"; a null pageId with a sub
        // becomes "null#Home"; a null sub leaves the id unchanged.
        val pageId = if (pageSub != null) {
            pageId + "#" + pageSub
        } else {
            pageId
        }
        val sourceId = if (sourceSub != null) {
            sourceId + "#" + sourceSub
        } else {
            sourceId
        }
        val pageEvent = pageBuilder
            .status(ClientPageEvent.PageStatus.DISAPPEAR)
            .page_id(pageId)
            .source_id(sourceId)
            .attributes(this.attributes)
            .disappear_timestamp_usec(timestamp)
            .build()

        ProtoEventReporter.reportProto("ClientPageEvent", ByteString.of(*pageEvent.encode()))

        ProtoEventReporter.logEvent(TAG, pageEvent)

        // clear
        this.attributes = HashMap()
        // Replacing the builder keeps a disappear timestamp out of the next appear event, and the
        // reset below does the same in reverse.
        this.pageBuilder = ClientPageEvent.Builder()
    }

    override fun onPageAppear(
        timestamp: Long,
        pageId: String?,
        pageSub: String?,
        sourceId: String?,
        sourceSub: String?
    ) {
        val pageId = if (pageSub != null) {
            pageId + "#" + pageSub
        } else {
            pageId
        }
        val sourceId = if (sourceSub != null) {
            sourceId + "#" + sourceSub
        } else {
            sourceId
        }

        val pageEvent = pageBuilder
            .status(ClientPageEvent.PageStatus.APPEAR)
            .page_id(pageId)
            .source_id(sourceId)
            .appear_timestamp_usec(timestamp)
            .attributes(this.attributes)
            .build()

        ProtoEventReporter.reportProto("ClientPageEvent", ByteString.of(*pageEvent.encode()))

        ProtoEventReporter.logEvent(TAG, pageEvent)

        // clear
        this.attributes = HashMap()
        this.pageBuilder = ClientPageEvent.Builder()
    }

    fun register() {
        UserBehaviorCollector.addListener(this)
    }

}
