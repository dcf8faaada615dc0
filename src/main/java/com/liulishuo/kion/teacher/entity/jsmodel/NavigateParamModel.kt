/*
 * Holds a navigation request read with Gson: the target url, an empty Param payload, and whether
 * to close the current webview.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NavigateParamModel(

        @SerializedName("closeWebview")
        val closeWebview: Boolean? = false,

        @SerializedName("param")
        val param: Param? = Param(),

        @SerializedName("url")
        val url: String? = "") : Serializable {

    class Param (): Serializable
}
