/*
 * Callback contract through which a login reports user info, cancellation or failure.
 */
package com.liulishuo.share.model;

import java.util.HashMap;

public interface LoginListener {
    void onSuccess(HashMap<String, Object> userInfo);

    void onCancel();

    void onError();
}
