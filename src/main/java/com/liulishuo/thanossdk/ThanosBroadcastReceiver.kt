/*
 * Listens for a user-changed broadcast and, when it arrives, asks the Thanos API callback to clean
 * up logs. register creates a receiver and remembers it together with its context, so that
 * unregister can later remove that same instance. sendUserChangedBroadcast is what triggers the
 * receiver.
 */
package com.liulishuo.thanossdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.utils.ThanosSelfLog

internal class ThanosBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            ACTION_USER_CHANGED -> {
                try {
                    ThanosSelfLog.logVerbose(TAG, "onReceive" + intent.action)
                    // The callback's log file path is parsed as a Long, e.g. "123" becomes 123L,
                    // and passed to cleanupLogs. With no callback, both calls are skipped. A
                    // non-numeric path throws NumberFormatException.
                    ThanosApiHolder.getCallback()
                        ?.cleanupLogs(
                            context,
                            ThanosApiHolder.getCallback()?.getLogFilePath(context)?.toLong()
                        )
                } catch (e: NumberFormatException) {
                    // For a non-numeric path, cleanup still runs, with null in place of the
                    // number.
                    ThanosApiHolder.getCallback()?.cleanupLogs(context, null)
                    ThanosSelfLog.logErrorLazy("ThanosBroadcastReceiver") {
                        e.message
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        const val ACTION_USER_CHANGED = "thanos.process.intent.action.USER_CHANGED"
        fun sendUserChangedBroadcast(context: Context) {
            context.sendBroadcast(Intent(ACTION_USER_CHANGED))
        }

        fun register(context: Context) {
            val intentFilter = IntentFilter(ACTION_USER_CHANGED)
            // Each call registers a new receiver and overwrites registered, so only the latest
            // receiver can be unregistered later.
            context.registerReceiver(ThanosBroadcastReceiver().also { registered = it to context }, intentFilter)
        }

        /** The receiver last registered, with the context it was registered on. */
        private var registered: Pair<ThanosBroadcastReceiver, Context>? = null

        fun unregister(context: Context) {
            // A receiver the system no longer holds (e.g. its context is gone) needs nothing.
            registered?.let { (receiver, registeredOn) ->
                try {
                    // The context argument is not used here; the receiver is removed from the
                    // context it was registered on.
                    registeredOn.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    ThanosSelfLog.logVerbose("ThanosBroadcastReceiver", e.message)
                }
            }
            // Cleared even when unregistering threw, so a second unregister does nothing.
            registered = null
        }
    }

    val TAG = "ThanosBroadcastReceiver"
}
