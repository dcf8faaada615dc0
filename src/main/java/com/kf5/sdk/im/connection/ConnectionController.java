/*
 * Operations a chat connection controller exposes: connecting, restoring saved state, and starting
 * or stopping a chat.
 */
package com.kf5.sdk.im.connection;

import android.os.Bundle;

public interface ConnectionController {
    boolean isConnected();

    void connect();

    void restoreState(Bundle savedInstanceState);

    void disconnect();

    void startChat();

    void stopChat();
}
