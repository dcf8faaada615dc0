/*
 * Gson-mapped response holding the user's classes and a last-visit time, with each class entry
 * described by the nested UserKlasse. Every field is nullable with a default, timestamps arrive as
 * strings, and each SerializedName key equals its property name.
 */
package com.liulishuo.kion.teacher.entity.server.home

import com.google.gson.annotations.SerializedName

data class KlassesModel(
    @SerializedName("lastVisitTimestampSec") val lastVisitTimestampSec: String? = "",
    @SerializedName("userKlasses") val userKlasses: List<UserKlasse>? = emptyList()
) {
  data class UserKlasse(
      @SerializedName("applicationStatus") val applicationStatus: String? = "",
      @SerializedName("approvedTimestampSec") val approvedTimestampSec: String? = "",
      @SerializedName("hasNewAssignment") val hasNewAssignment: Boolean? = false,
      @SerializedName("klassId") val klassId: String? = "",
      @SerializedName("klassName") val klassName: String? = "",
      @SerializedName("schoolName") val schoolName: String? = "",
      @SerializedName("teacherName") val teacherName: String? = ""
  )
}
