// Stand-in for the X5 browser engine (Tencent TBS, com.tencent.smtt), not served: a request the
// engine asks its client about.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();

    String getMethod();

    boolean isForMainFrame();
}
