/*
 * Keys for stored preferences; each constant carries the string written to storage.
 */
package com.liulishuo.kion.teacher.utils.sp

enum class SPKeyEnum(val key: String) {
    NewestPrivacyPolicy("NewestPrivacyPolicy")
}
