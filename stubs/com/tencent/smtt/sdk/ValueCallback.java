// Stand-in for the X5 browser engine (Tencent TBS, com.tencent.smtt), not served: receives the value
// of an evaluated script.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {

    void onReceiveValue(T value);
}
