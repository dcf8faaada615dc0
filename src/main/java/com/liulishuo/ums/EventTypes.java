/*
 * String codes for event types; EVENT_TYPE_4 tags the heartbeat payload built by UmsAgentDelegate.
 */
package com.liulishuo.ums;

public class EventTypes {
  public static final String EVENT_TYPE_4 = "4";
  public static final String EVENT_TYPE_5 = "5";
  public static final String EVENT_TYPE_10 = "10";
  public static final String EVENT_TYPE_7 = "7";
}
