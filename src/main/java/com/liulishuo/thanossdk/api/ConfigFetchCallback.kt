/*
 * Receives the config request result through OkHttp: a successful response body is read as text
 * and loaded into thanosApi.config, while failures are only logged and leave that config
 * unchanged.
 */
package com.liulishuo.thanossdk.api

import com.liulishuo.thanossdk.loadFromJson
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class ConfigFetchCallback(private val thanosApi: ThanosApiImpl) : Callback {

    override fun onFailure(call: Call?, e: IOException?) {
        ThanosSelfLog.logErrorLazy("ThanosApi") { "getConfig is failure" }
        if (e is SocketTimeoutException) {
            ThanosSelfLog.logErrorLazy("InitedApi") { "Socket Time out. Please try again." }
        }
    }

    override fun onResponse(call: Call?, response: Response?) {
        if (response?.isSuccessful == true) {
            ThanosSelfLog.logErrorLazy("ThanosApi") { "getConfig is success" }
            val string = response.body()?.string()
            loadFromJson(thanosApi.config, string)
        } else {
            // A null or unsuccessful response is not parsed; its body is closed to release the
            // connection.
            response?.body()?.close()
        }
    }

}
