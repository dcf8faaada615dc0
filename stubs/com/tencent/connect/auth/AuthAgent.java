// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: holds the listener
// of the login in progress until it is released.
package com.tencent.connect.auth;

import com.tencent.tauth.IUiListener;

public class AuthAgent {
    IUiListener listener;

    public void releaseResource() {
        listener = null;
    }
}
