// Stand-in for the X5 browser engine (Tencent TBS, com.tencent.smtt), not served: a load error.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {

    int getErrorCode();

    CharSequence getDescription();
}
