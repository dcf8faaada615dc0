/*
 * Sorts speed-test providers by descending priority; a non-provider argument throws
 * ClassCastException.
 */
package com.liulishuo.lingodns.speedtest

import java.util.Comparator

internal class PriorityComparator<T>: Comparator<T> {

    override fun compare(left: T, right: T): Int {
        val s0 = (left as SpeedTestProvider).priority
        val s1 = (right as SpeedTestProvider).priority
        return s1.compareTo(s0)
    }
}
