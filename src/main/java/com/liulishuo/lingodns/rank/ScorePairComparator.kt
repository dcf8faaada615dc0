/*
 * Orders pairs whose first element is a Float score, highest score first; any other argument
 * throws ClassCastException.
 */
package com.liulishuo.lingodns.rank

import java.util.Comparator

internal class ScorePairComparator<T>: Comparator<T> {

    override fun compare(left: T, right: T): Int {
        val s0 = (left as Pair<*,*>).first as Float
        val s1 = (right as Pair<*,*>).first as Float
        return s1.compareTo(s0)
    }
}
