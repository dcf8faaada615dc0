package com.liulishuo.thanossdk.utils

/**
 * Wall-clock time for the *_usec fields, in microseconds since the epoch.
 */
object TimeUtils {

    fun currentTimeMicros(): Long = System.currentTimeMillis() * 1000
}
