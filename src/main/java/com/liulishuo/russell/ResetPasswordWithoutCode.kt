/*
 * Carries the session, uid and sign-up flag for the reset-password-code step, and builds that
 * step's processor, which maps a String input to a ResetWithoutPassword. The values are written to
 * and rebuilt from an Android Parcel field by field, in one fixed order.
 */
package com.liulishuo.russell

import android.os.Parcel
import android.os.Parcelable

data class ResetPasswordWithoutCode(
    val session: String,
    val uid: String,
    val isSignUp: Boolean
) : RetryableBuilder<String, ResetWithoutPassword>, Parcelable {

    override val tag = "reset_password_code"

    override fun build(): Processor<String, ResetWithoutPassword> {
        return ResetPasswordCodeOperation(ResetPasswordCode, this)
    }

    companion object CREATOR : Parcelable.Creator<ResetPasswordWithoutCode> {
        override fun createFromParcel(parcel: Parcel): ResetPasswordWithoutCode {
            return ResetPasswordWithoutCode(parcel)
        }

        override fun newArray(size: Int): Array<ResetPasswordWithoutCode?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(session)
        parcel.writeString(uid)
        parcel.writeByte(if (isSignUp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in the same order writeToParcel writes: session, uid, then the flag byte. Any nonzero
     * byte gives true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )
}
