/*
 * Passes encoded protobuf events to ThanosApiHolder and writes their text form to the self log.
 */
package com.liulishuo.thanos.user.behavior

import com.liulishuo.thanossdk.api.ThanosApiHolder
import com.liulishuo.thanossdk.api.ThanosConfig
import com.liulishuo.thanossdk.utils.ThanosSelfLog
import okio.ByteString
import thanos.Thanos

object ProtoEventReporter {

    fun reportProto(name: String, protoBytes: ByteString) {
        // A common-property callback is installed only when a config exists and
        // isCollectAppLaunchTime is true; otherwise the call does nothing.
        val config: ThanosConfig? = ThanosApiHolder.getInstance().getConfig()

        if (config?.isCollectAppLaunchTime != null && config.isCollectAppLaunchTime) {
            // The callback wraps the supplied common property, the message name and the bytes in a
            // Thanos message and returns that message encoded.
            ThanosApiHolder.getInstance().setCommonPropertyCallback {
                return@setCommonPropertyCallback Thanos.Builder()
                        .common_property(it)
                        .message_name(name)
                        .message_bytes(protoBytes)
                        .build()
                        .encode()
            }
        }
    }

    fun <T> logEvent(tag: String, message: T) {
        ThanosSelfLog.logErrorLazy(tag) {
            return@logErrorLazy message.toString()
        }
    }

}
