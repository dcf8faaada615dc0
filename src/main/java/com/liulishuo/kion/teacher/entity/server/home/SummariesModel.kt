/*
 * Holds the parsed home-screen summaries response, mapping each JSON key through SerializedName
 * onto nested data classes: a list of summaries, each with a class assignment that holds an
 * assignment and a class. Every constructor parameter has a default, so Kotlin also emits a
 * no-argument constructor; Gson can use it, and keys missing from the JSON keep these defaults,
 * while an explicit JSON null still yields null.
 */
package com.liulishuo.kion.teacher.entity.server.home

import com.google.gson.annotations.SerializedName

/**
 * ArrayList(20) only sets the initial capacity, so the default list is empty.
 */
data class SummariesModel(
    @SerializedName("summaries")
    val summaries: ArrayList<Summary>? = ArrayList(20)
) {
    /**
     * progress is the only var here, so it is the one field that can change after parsing.
     */
    data class Summary(
        @SerializedName("accuracy")
        val accuracy: Int? = 0,
        @SerializedName("klassAssignment")
        val klassAssignment: KlassAssignment? = KlassAssignment(),
        @SerializedName("progress")
        var progress: Double? = 0.0
    ) {
        /**
         * deadlineTimestampSec stays a string, so callers must parse it themselves.
         */
        data class KlassAssignment(
            @SerializedName("assignment")
            val assignment: Assignment? = Assignment(),
            @SerializedName("deadlineTimestampSec")
            val deadlineTimestampSec: String? = "",
            @SerializedName("id")
            val id: String? = "",
            @SerializedName("klass")
            val klass: Klass? = Klass()
        ) {
            /**
             * Since activities is typed List<Any>, Gson fills it with generic values such as maps,
             * lists, strings and doubles.
             */
            data class Assignment(
                @SerializedName("activities")
                val activities: List<Any>? = emptyList(),
                @SerializedName("activityCount")
                val activityCount: Int? = 0,
                @SerializedName("assignmentType")
                val assignmentType: String? = "",
                @SerializedName("name")
                val name: String? = ""
            )

            data class Klass(
                @SerializedName("applyingStudentCount")
                val applyingStudentCount: Int? = 0,
                @SerializedName("educationYears")
                val educationYears: Int? = 0,
                @SerializedName("id")
                val id: String? = "",
                @SerializedName("invitationCode")
                val invitationCode: String? = "",
                @SerializedName("name")
                val name: String? = "",
                @SerializedName("schoolName")
                val schoolName: String? = "",
                @SerializedName("schoolType")
                val schoolType: String? = "",
                @SerializedName("startTimestampSec")
                val startTimestampSec: String? = "",
                @SerializedName("studentCount")
                val studentCount: Int? = 0
            )
        }
    }
}
