/*
 * Turns a server gender code into an enum constant that carries its display text and drawable,
 * falling back to GENDER_UNKNOWN.
 */
package com.liulishuo.kion.teacher.entity.server

import android.text.TextUtils

import androidx.annotation.DrawableRes

import com.liulishuo.kion.teacher.R

enum class GenderEnum(val id: String?, val text: String, @DrawableRes val drawableRes: Int) {
    GENDER_UNKNOWN(Gender.GENDER_UNKNOWN, "", R.drawable.ic_boy),
    MALE(Gender.MALE, "男", R.drawable.ic_boy),
    FEMALE(Gender.FEMALE, "女", R.drawable.ic_girl);

    companion object {
        /**
         * Null or empty ids, and any string matching none of the codes, such as "OTHER", give
         * GENDER_UNKNOWN, which shows the boy icon.
         */
        fun build(id: String?) =
                when {
                    TextUtils.isEmpty(id) -> GENDER_UNKNOWN
                    id == GENDER_UNKNOWN.id -> GENDER_UNKNOWN
                    id == MALE.id -> MALE
                    id == FEMALE.id -> FEMALE
                    else -> GENDER_UNKNOWN
                }

    }
}
