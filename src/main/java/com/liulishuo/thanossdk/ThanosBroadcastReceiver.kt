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
                    // toLong() runs before cleanupLogs, so a non-numeric path throws here and
                    // cleanupLogs is called only once, in the catch. A null path passes null.
                    ThanosApiHolder.getCallback()
                        ?.cleanupLogs(
                            context,
                            ThanosApiHolder.getCallback()?.getLogFilePath(context)?.toLong()
                        )
                } catch (e: NumberFormatException) {
                    // Cleanup still runs, with no path value, when the path string cannot be
                    // parsed as a number.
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
            // Each call registers a new receiver, so registering twice runs cleanup twice per
            // broadcast.
            context.registerReceiver(ThanosBroadcastReceiver().also { registered = it }, intentFilter)
        }

        /** The receiver last registered is one the user change no longer needs. */
        private var registered: ThanosBroadcastReceiver? = null

        fun unregister(context: Context) {
            registered?.let { context.unregisterReceiver(it) }
            registered = null
        }
    }

    val TAG = "ThanosBroadcastReceiver"
}
