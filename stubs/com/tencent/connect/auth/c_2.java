// Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: the SDK's auth holder
// under its shipped short name; the share code reaches its field "a" (the AuthAgent) by reflection.
package com.tencent.connect.auth;

import com.tencent.tauth.IUiListener;

public class c_2 {
    private final AuthAgent a = new AuthAgent();

    public void hold(IUiListener listener) {
        a.listener = listener;
    }
}
