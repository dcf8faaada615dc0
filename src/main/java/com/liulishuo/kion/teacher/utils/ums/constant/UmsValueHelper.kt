package com.liulishuo.kion.teacher.utils.ums.constant

/**
 * Values of the analytics parameters.
 */
object UmsValueHelper {
    /** A yes/no parameter is sent as "1" or "0". */
    fun toFlagValue(flag: Boolean): String = if (flag) "1" else "0"
}
