// Stand-in for the KF5 chat engine's ConnectionEventListener: the events of the chat connection.
package com.kf5Engine.service.api;

public interface ConnectionEventListener {
    void connect();

    void onAuthFailed(String payload);

    void onDisconnected(String payload);

    void onError(String payload);

    void onLoginSuccess(String payload);

    void onServerMessage(String payload);

    void onVerified(String payload);

    void onFailure(String payload);

    void onHeartbeat(String payload);

    void onPause(String payload);

    void onTimeout(String payload);
}
