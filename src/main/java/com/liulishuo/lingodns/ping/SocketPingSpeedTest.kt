/*
 * Measures latency to an IP address by timing a TCP connect to a fixed port, which is 80 by
 * default. The result is in milliseconds, or -1 on any failure, and the class serves as a
 * SpeedTestProvider with priority 10.
 */
package com.liulishuo.lingodns.ping

import com.liulishuo.lingodns.speedtest.SpeedTestProvider
import com.liulishuo.lingodns.util.DnsLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class SocketPingSpeedTest(
    private val port: Int = 80
) : SpeedTestProvider {

    override fun measure(ip: String): Int {
        var socket: Socket? = null
        return try {
            // The clock starts before the Socket is built, so construction time is counted along
            // with the handshake.
            val startTime = System.currentTimeMillis()
            socket = Socket()
            socket.connect(
                InetSocketAddress(ip, port),
                TIMEOUT
            )
            val endTime = System.currentTimeMillis()
            (endTime - startTime).toInt()
        } catch (e: Exception) {
            // A timeout after TIMEOUT ms, an unreachable host and a bad address all end here, are
            // logged, and become -1.
            DnsLog.error("SocketPingSpeedTest error", e);
            -1
        } finally {
            if (socket != null) {
                try {
                    socket.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override val priority: Int = 10

    companion object {
        /**
         * Connect timeout in milliseconds, passed to Socket.connect.
         */
        const val TIMEOUT = 5000
    }

}
