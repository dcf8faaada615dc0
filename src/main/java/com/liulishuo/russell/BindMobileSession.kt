/*
 * Carries a session token and a mobile number through a Parcel and, when built, yields
 * BindMobileOperator for the bind step, whose result is the plain BindFinal response.
 */
package com.liulishuo.russell

import android.os.Parcel
import android.os.Parcelable

// Parcelable session that builds the mobile binding processor
data class BindMobileSession(val session: String, val mobile: String) : Parcelable, RetryableBuilder<BindParams, BindFinal.Response> {
    /**
     * Reads session then mobile, matching writeToParcel's order, and a null string fails the !!
     * check.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun build(): Processor<BindParams, BindFinal.Response> {
        return BindMobileOperator(BindFinal, this)
    }
    /**
     * Fixed tag for this builder.
     */
    override val tag: String
        get() = "bind_mobile"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(session)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BindMobileSession> {
        override fun createFromParcel(parcel: Parcel): BindMobileSession = BindMobileSession(parcel)

        override fun newArray(size: Int): Array<BindMobileSession?> = arrayOfNulls(size)
    }
}
