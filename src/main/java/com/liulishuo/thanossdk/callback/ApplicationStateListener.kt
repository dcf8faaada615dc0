/*
 * Notified with true or false as the app enters or leaves the foreground.
 */
package com.liulishuo.thanossdk.callback

interface ApplicationStateListener {
    fun onForegroundChanged(inForeground: Boolean);
}
