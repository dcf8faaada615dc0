package com.liulishuo.kion.teacher.utils

/**
 * Time values that arrive as text.
 */
object TimeConverter {
    /** A timestamp given as text; null or not a number gives 0. */
    fun stringToLong(value: String?): Long = value?.trim()?.toLongOrNull() ?: 0L
}
