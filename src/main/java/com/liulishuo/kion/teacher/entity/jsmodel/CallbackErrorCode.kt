/*
 * Gives each callback failure kind a numeric code; PLAY_VOICE and UPLOAD_FILE both carry 101.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

enum class CallbackErrorCode(val code: Int) {
    PLAY_VOICE(101),
    START_RECORD(102),
    START_RECORD_RATE_RECORD(103),
    START_RECORD_RATE_RATE(104),
    UPLOAD_FILE(101);
}
