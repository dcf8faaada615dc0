/*
 * Carries the session and sign-up flag for the final reset-password step, and builds that step's
 * processor, which maps a String input to an AuthenticationResult. The object writes itself to an
 * Android Parcel and is rebuilt from one.
 */
package com.liulishuo.russell

import android.os.Parcel
import android.os.Parcelable

data class ResetWithoutPassword(
    val session: String,
    val isSignUp: Boolean
) : RetryableBuilder<String, AuthenticationResult>, Parcelable {

    override val tag = "reset_password"

    override fun build(): Processor<String, AuthenticationResult> {
        return ResetPasswordStep(ResetPassword, this)
    }

    companion object CREATOR : Parcelable.Creator<ResetWithoutPassword> {
        override fun createFromParcel(parcel: Parcel): ResetWithoutPassword {
            return ResetWithoutPassword(parcel)
        }

        override fun newArray(size: Int): Array<ResetWithoutPassword?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(session)
        parcel.writeByte(if (isSignUp) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads session first, then the flag byte, matching writeToParcel. Any nonzero byte gives
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )
}
