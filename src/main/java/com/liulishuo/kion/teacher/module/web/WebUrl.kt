/*
 * Maps page names to web paths and joins one onto the environment's base URL.
 */
package com.liulishuo.kion.teacher.module.web

import android.net.Uri
import com.liulishuo.kion.teacher.basic.AppEnvConfig

enum class WebUrl(val path: String) {
    TeacherManagerClasses("/t/klass/list"),
    TeacherManagerHomework("/t/assignment/list"),
    EditNickname("/t/profile/edit/name");

    companion object {
        fun buildUrl(webUrl: WebUrl): String {
            val base = Uri.parse(AppEnvConfig.getBaseUrl())
            // path() replaces the base's path rather than appending to it: a base ending in /x
            // yields /t/klass/list on the same host.
            return base.buildUpon().path(webUrl.path).toString()
        }
    }
}
