// Stand-in for the KF5 chat engine's ActionCallBack: the outcome of one action sent to the chat server.
package com.kf5Engine.service.api;

public interface ActionCallBack {
    void onActionResult(ActionResult result, String data);

    enum ActionResult {SUCCESS, FAILURE}
}
