/*
 * Carries one event's type, parameters and flush and archive flags from a UmsEvent call to the
 * agent handler thread, where run passes them unchanged to UmsAgent.sendEvent.
 */
package com.liulishuo.ums;

import java.util.Map;

final class EventTask implements Runnable {

    final String eventType;

    final Map params;
    final boolean flush;

    final boolean forceArchive;

    EventTask(String eventType, Map<String, String> params,
              boolean flush, boolean forceArchive) {

        this.eventType = eventType;
        this.params = params;
        this.flush = flush;
        this.forceArchive = forceArchive;
    }

    @Override
    public void run() {
        UmsAgent.getInstance().sendEvent(eventType, params, flush, forceArchive);
    }
}
