/*
 * Callback contract for instant-messaging push events: connect() has no argument, and every other
 * method gets its event's raw string payload, or an error message for failure and timeout.
 */
package com.kf5.sdk.im.service.listener;

//推送的callback
public interface ImEventListener {
    void connect();

    void onTransferred(String tran);

    void onRead(String receipt);

    void onPush(String message);

    void onHeartbeat(String heartbeat);

    void onHistoryLoaded(String historyLoaded);

    void onLeave(String leave);

    void onSessionStart(String sessionStart);

    void onVisitorUpdate(String visitorUpdate);

    void onFailure(String errorMsg);

    void onTimeout(String errorMsg);
}
