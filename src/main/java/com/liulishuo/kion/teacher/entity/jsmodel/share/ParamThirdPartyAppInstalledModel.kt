/*
 * Names a third-party app. thirdPartyApp converts the name to an enum, giving Invalid when
 * unrecognised.
 */
package com.liulishuo.kion.teacher.entity.jsmodel.share

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ParamThirdPartyAppInstalledModel(
    @SerializedName("name")
    var name: String
) : Serializable {

    val thirdPartyApp : EnumThirdPartyApp get() = EnumThirdPartyApp.build(name)
}
