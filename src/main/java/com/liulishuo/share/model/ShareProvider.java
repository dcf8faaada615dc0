/*
 * Contract for sharing content by an integer type, with outcomes sent to a ShareCallback.
 */
package com.liulishuo.share.model;

import com.liulishuo.share.c.ShareCallback;

public interface ShareProvider {
    void share(ShareContent shareContent, int type);

    void setListener(ShareCallback listener);
}
