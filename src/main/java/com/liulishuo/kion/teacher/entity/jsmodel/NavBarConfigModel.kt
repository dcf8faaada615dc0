/*
 * Navigation bar settings: an optional title, share, close and close-on-back flags defaulting to
 * false, and optional share settings.
 */
package com.liulishuo.kion.teacher.entity.jsmodel

import java.io.Serializable

data class NavBarConfigModel(
    var title: String? = null,
    var hasShareBtn: Boolean? = false,
    var hasCloseBtn: Boolean? = false,
    var closeOnBack: Boolean? = false,
    var shareConfig: ShareConfigModel? = null
) : Serializable
