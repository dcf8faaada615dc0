/*
 * Keeps one strict SimpleDateFormat per thread and uses it to format dates, parse them by an
 * explicit pattern or DateStyle, or guess which style a string is written in. Every public parse
 * or format call goes through obtainFormat, which switches the thread's shared instance to the
 * requested pattern just before use. guessStyle tries each non-display-only style, keeps the
 * styles that consume the whole input, and hands their timestamps to findClosestDate to pick one.
 * Failures are swallowed and surface as null, or as -1 from daysBetween.
 */
package com.liulishuo.kion.base.utils.date

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

/*
 * 格式化日期
 */
object DateFormatter {

    /**
     * Holds one format per thread, reused for every pattern. A format returned earlier must not be
     * relied on after another obtainFormat call on the same thread, because that call changes its
     * pattern.
     */
    private val formatCache = ThreadLocal<SimpleDateFormat>()
    private val mLock = arrayOfNulls<Int>(0)

    /*获取simpleDateFormat*/
    private fun obtainFormat(pattern: String): SimpleDateFormat {
        var format: SimpleDateFormat? = formatCache.get()
        if (format == null) {
            // The zero-length array serves only as a monitor object.
            synchronized(mLock) {
                if (format == null) {
                    format = SimpleDateFormat(pattern).apply {
                        // Strict parsing makes out-of-range fields such as month 13 fail instead
                        // of rolling over into the next year.
                        this.isLenient = false /*不正确自动补全*/
                    }
                    formatCache.set(format)
                }
            }
        }
        // An invalid pattern makes applyPattern throw IllegalArgumentException; every caller runs
        // this inside a try and turns the failure into null.
        format?.applyPattern(pattern)
        return format ?: throw NullPointerException()
    }

    /**
     * 在多个时间戳中找出差值最小的一对，返回其中绝对值较大的那个
     */
    private fun findClosestDate(input: List<Long>?): Date? {
        // Keyed by distance, so when two pairs are equally far apart, the pair put last wins.
        val map = HashMap<Long, LongArray>()
        val sort = ArrayList<Long>()
        var longs: LongArray
        var closestTimeStamp: Long = 0 /*默认设置为0，不至于下面判断出错*/
        if (input != null && input.size > 0) {
            if (input.size <= 1) { /*如果只有一个数字，那么肯定是这个日期时间戳最接近输入的字符串*/
                closestTimeStamp = input[0]
            } else {
                // Adds every unordered pair once, so n timestamps yield n*(n-1)/2 distances.
                // Example: [100, 105, 300] gives 5, 200 and 195.
                for (i in input.indices) {
                    for (j in i + 1..input.size - 1) {
                        val distance = Math.abs(input[i] - input[j])
                        sort.add(distance)
                        longs = longArrayOf(input[i], input[j])
                        map.put(distance, longs)
                    }
                }
                var min = -1L
                if (sort.isNotEmpty()) {
                    min = sort[0]
                    for (i in 1..sort.size - 1) {
                        if (min > sort[i]) {
                            min = sort[i]
                        }
                    }
                }
                if (min != -1L) {
                    val closestTimeStamps = map[min]
                    if (closestTimeStamps != null) {
                        val closestTimeStamp1 = closestTimeStamps[0]
                        val closestTimeStamp2 = closestTimeStamps[1]
                        if (sort.size >= 1) {
                            // In the example the minimum is 5, from the pair (100, 105), and 105
                            // is returned because its absolute value is larger.
                            closestTimeStamp = if (Math.abs(closestTimeStamp1) > Math.abs(closestTimeStamp2)) closestTimeStamp1 else closestTimeStamp2
                        }
                    }
                }
            }
        }
        // A result of exactly 0 (the epoch), or null or empty input, yields null.
        return if (closestTimeStamp != 0L) Date(closestTimeStamp) else null
    }

    /**
     * 按推测出的格式解析日期字符串
     */
    fun parseDate(date: String): Date? {
        // Gives null when no style fits, because parseWithStyle rejects a null style.
        return parseWithStyle(date, guessStyle(date))
    }

    /**
     * 推测日期字符串所使用的格式
     */
    fun guessStyle(input: String?): DateStyle? {
        val map = HashMap<Long, DateStyle>()
        val sort = ArrayList<Long>()
        var extractedStyle: DateStyle? = null
        var extractedDate: Date?
        for (style in DateStyle.values()) {
            if (style.isShowOnly) {
                continue
            }
            extractedDate = null
            try {
                if (input == null) {
                    // With null input the loop stops, the list stays empty, and the method returns
                    // null.
                    break
                }
                val parser = ParsePosition(0)
                // The ParsePosition overload returns null on failure instead of throwing.
                extractedDate = obtainFormat(style.value).parse(input, parser)
                // A style counts only if it consumed the entire input, so a shorter pattern that
                // matches just a prefix is rejected.
                if (parser.getIndex() != input.length) {
                    continue
                }
            } catch (ignore: Exception) {
                continue
            }
            if (extractedDate != null) {
                sort.add(extractedDate.time)
                // Styles that produce the same timestamp share one key, and the later style
                // overwrites the earlier one.
                map.put(extractedDate.time, style)
            }
        }
        val closestDate = findClosestDate(sort)
        if (closestDate != null) {
            extractedStyle = map[closestDate.time]
        }
        return extractedStyle
    }

    /**
     * 按指定格式解析日期
     */
    fun parseWithPattern(input: String?, pattern: String): Date? {
        var parsedDate: Date? = null
        try {
            if (input == null) return parsedDate
            val format = obtainFormat(pattern)
            // parse(String) may stop before the end of the text, so trailing characters are
            // tolerated here, unlike in guessStyle. A parse failure throws and is caught, leaving
            // null.
            parsedDate = format.parse(input)
        } catch (ignore: Exception) {
        }

        return parsedDate
    }

    fun parseWithStyle(input: String?, style: DateStyle?): Date? {
        if (style == null) return null
        return DateFormatter.parseWithPattern(input, style.value)
    }

    /**
     * 格式化日期
     * @param date
     * @return
     */
    fun formatDate(date: Date): String? {
        return formatWithStyle(date, DateStyle.YYYY_MM_DD)
    }

    /**
     * 按指定格式格式化日期
     * @param date
     * @param pattern
     * @return
     */
    fun formatWithPattern(date: Date?, pattern: String): String? {
        var dateValue: String? = null
        try {
            if (date == null) return dateValue
            val format = obtainFormat(pattern)
            dateValue = format.format(date)
        } catch (ignore: Exception) {
        }

        return dateValue
    }
    /**
     * 返回两个日期间的间隔天数
     *
     * @param date      日期
     * @param otherDate 另一个日期
     * @return -1代表传参不合规
     */
    fun daysBetween(date: Date, otherDate: Date): Int {
        // Formatting with the YYYY_MM_DD style and parsing the result back removes the time of
        // day, so only calendar days count.
        val start = parseWithStyle(formatDate(date), DateStyle.YYYY_MM_DD)
        val end = parseWithStyle(formatDate(otherDate), DateStyle.YYYY_MM_DD)
        if (start != null && end != null) {
            // Divides the millisecond gap by 86,400,000 and drops the sign. Example: midnights of
            // day 1 and day 4 differ by 259,200,000 ms, which gives 3.
            return Math.abs((start.time - end.time) / (1000 * 3600 * 24)).toInt()
        }
        return -1
    }

    /**
     * 按指定样式格式化日期
     * @param date
     * @param style
     * @return
     */
    fun formatWithStyle(date: Date, style: DateStyle?): String? {
        return if (style == null) {
            null
        } else DateFormatter.formatWithPattern(date, style.value)
    }
}
