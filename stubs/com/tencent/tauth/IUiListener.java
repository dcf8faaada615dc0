// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: the listener its calls answer through.
package com.tencent.tauth;

public interface IUiListener {
    /** The answer of QQ (or of its server) as a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
