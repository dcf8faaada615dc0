/*
 * Holds mutable timing state for one page and converts it to the ClientPagePerformance message.
 * Only the page id, the three timestamps and the background flag are copied into the proto.
 * isNeedLoadData and isDataLoaded appear only in toString. Timestamps that were never set stay 0.
 */
package com.liulishuo.thanos.performance

import thanos.ClientPagePerformance

data class PagePerformance(
    var pageId: String,
    var createTimeUsec: Long,
    var didAppearTimeUsec: Long = 0,
    var isNeedLoadData: Boolean = false,
    var isDataLoaded: Boolean = false,
    var finishedDisplayTimeUsec: Long = 0,
    var isAppOnBackground: Boolean = false
) {

    fun toClientProto(): ClientPagePerformance =
        ClientPagePerformance.Builder()
            .page_id(pageId)
            .page_create_timestamp_usec(createTimeUsec)
            .page_did_appear_timestamp_uesc(didAppearTimeUsec)
            .page_finished_display_timestamp_usec(finishedDisplayTimeUsec)
            .app_on_background(isAppOnBackground)
            .build()

    override fun toString(): String {
        return "PagePerformBean(pageId=$pageId, createTime=$createTimeUsec" +
                ", didAppearTime=$didAppearTimeUsec, needLoadData=$isNeedLoadData" +
                ", dataLoaded=$isDataLoaded, finishedDisplayTime=$finishedDisplayTimeUsec" +
                ", appOnBackground=$isAppOnBackground)"
    }
}
