/*
 * Holds the current network operator code as spid, read from TelephonyManager. init builds the one
 * application-wide instance and reads the code once, refresh rereads it, and getInstance throws
 * until init has run.
 */
package com.liulishuo.lingodns.network

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager

/**
 * Keeps the carrier id (the phone's network operator, MCC + MNC) of the current network.
 */
class NetworkManager private constructor(private val context: Context) {

    @Volatile
    var spid: String = ""
        private set

    fun refresh() {
        // When the telephony service is missing or reports no operator, spid becomes the empty
        // string.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        spid = telephonyManager?.networkOperator.orEmpty()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NetworkManager? = null

        @JvmStatic
        fun init(context: Context) {
            // Keeps only the application context, so no activity is held; calling init again
            // replaces the instance.
            instance = NetworkManager(context.applicationContext).apply { refresh() }
        }

        @JvmStatic
        fun getInstance(): NetworkManager =
            instance ?: throw IllegalStateException("NetworkManager.init was not called")
    }
}
