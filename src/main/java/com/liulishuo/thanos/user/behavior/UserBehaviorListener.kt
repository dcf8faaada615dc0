/*
 * Receives page appear and disappear events. Both methods default to doing nothing, so an
 * implementer overrides only the ones it needs.
 */
package com.liulishuo.thanos.user.behavior

interface UserBehaviorListener {

    fun onPageDisappear(timestamp: Long, pageId: String?, pageSub: String?, sourceId: String?, sourceSub: String?) {}

    fun onPageAppear(timestamp: Long, pageId: String?, pageSub: String?, sourceId: String?, sourceSub: String?) {}

}
