/*
 * Converts a timestamp held in a string to a long and formats that point in time as a date in the
 * chosen style.
 */
package com.liulishuo.kion.teacher.utils

import com.liulishuo.kion.base.utils.date.DateFormatter
import com.liulishuo.kion.base.utils.date.DateStyle
import java.util.Date

object DateFormatHelper {
  /**
   * 时间戳转日期
   */
  fun formatTimestamp(timestamp: String?, dateStyle: DateStyle): String? {
    return DateFormatter.formatWithStyle(Date(TimeConverter.stringToLong(timestamp)), dateStyle)
  }
}
