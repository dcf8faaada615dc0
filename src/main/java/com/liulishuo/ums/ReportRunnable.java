/*
 * Runnable that sends its stored event map as an EVENT_TYPE_5 event through
 * UmsAgent.getInstance(), with both boolean flags false.
 */
package com.liulishuo.ums;

import java.util.Map;

class ReportRunnable implements Runnable {
  final UmsAgent agent;
  final Map eventParams;

  ReportRunnable(UmsAgent agent, Map eventParams) {
    this.agent = agent;
    this.eventParams = eventParams;
  }

  public void run() {
    UmsAgent.getInstance().sendEvent(EventTypes.EVENT_TYPE_5, eventParams, false, false);
  }
}
