// Stand-in for the X5 browser engine (Tencent TBS, com.tencent.smtt), not served: a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {

    int getPrimaryError();
}
