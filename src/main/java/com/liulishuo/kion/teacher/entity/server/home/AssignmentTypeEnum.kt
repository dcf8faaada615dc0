/*
 * Maps the server's assignment type string to a fixed label, colour and background drawable for
 * display. getAssignmentType is the lookup: null, empty and unrecognised strings all resolve to
 * UNKNOWN, which reuses EXERCISE's colour and drawable but has an empty label.
 */
package com.liulishuo.kion.teacher.entity.server.home

import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.text.TextUtils

import com.liulishuo.kion.teacher.R

enum class AssignmentTypeEnum(val type: String
    , val text: String
    , @ColorInt val color: Int
    , @DrawableRes val drawableRes: Int) {

  UNKNOWN("ASSIGNMENT_TYPE_UNKNOWN", "", Color.parseColor("#7863E2"),
      R.drawable.shape_assignment_type_exercise),
  EXERCISE("EXERCISE", "教材练习", Color.parseColor("#7863E2"),
      R.drawable.shape_assignment_type_exercise),
  SIMULATION_TEST("SIMULATION_TEST", "模拟检测", Color.parseColor("#B26233"),
      R.drawable.shape_assignment_type_test);

  companion object {

    /**
     * Matching is exact and case-sensitive, so "exercise" falls to the else branch and returns
     * UNKNOWN.
     */
    fun getAssignmentType(type: String?): AssignmentTypeEnum {
      return when {
        TextUtils.isEmpty(type) -> UNKNOWN
        UNKNOWN.type == type -> UNKNOWN
        EXERCISE.type == type -> EXERCISE
        SIMULATION_TEST.type == type -> SIMULATION_TEST
        else -> UNKNOWN
      }
    }
  }
}
