/*
 * Gson-mapped build number and version strings, both nullable, defaulting to empty and passable as
 * Serializable.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VersionDataModel(@SerializedName("buildNumber")
                            var buildNumber: String? = "",

                            @SerializedName("version")
                            var version: String? = "") : Serializable
