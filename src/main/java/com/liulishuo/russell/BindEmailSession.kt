/*
 * Carries a session token and an email through a Parcel and, when built, yields the email bind
 * step wrapped in DisposingAuthAction, which produces a set-password session.
 */
package com.liulishuo.russell

import android.os.Parcel
import android.os.Parcelable

// Parcelable session that builds the email binding processor
data class BindEmailSession(val session: String, val email: String) : Parcelable, RetryableBuilder<BindParams, BindFinal.Response.SetPasswordSession> {
    /**
     * Reads session then email, the order writeToParcel writes them, and a null string fails the
     * !! check.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun build(): Processor<BindParams, BindFinal.Response.SetPasswordSession> {
        return DisposingAuthAction(BindEmailAction(BindFinal, this))
    }
    /**
     * Fixed tag for this retryable builder.
     */
    override val tag: String
        get() = "bind_email"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(session)
        parcel.writeString(email)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BindEmailSession> {
        override fun createFromParcel(parcel: Parcel): BindEmailSession = BindEmailSession(parcel)

        override fun newArray(size: Int): Array<BindEmailSession?> = arrayOfNulls(size)
    }
}
