/*
 * Listens for connectivity broadcasts and, on each one, rereads the operator code held by
 * NetworkManager.
 */
package com.liulishuo.lingodns.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * Refreshes NetworkManager's carrier id whenever the connectivity changes.
 */
class NetworkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Throws IllegalStateException if NetworkManager.init has not run, so init must come
        // before register.
        NetworkManager.getInstance().refresh()
    }

    companion object {
        @JvmStatic
        fun register(context: Context) {
            // Each call registers a new receiver instance, so calling it twice doubles the
            // refreshes.
            @Suppress("DEPRECATION")
            context.applicationContext.registerReceiver(
                NetworkStateReceiver(),
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }
}
