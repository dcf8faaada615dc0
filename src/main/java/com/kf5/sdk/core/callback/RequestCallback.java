/*
 * Receives a request's response text, or its failure text.
 */
package com.kf5.sdk.core.callback;

public interface RequestCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
