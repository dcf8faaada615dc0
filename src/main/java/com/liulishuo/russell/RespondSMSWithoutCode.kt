/*
 * Parcelable input for an SMS step whose code has not been entered yet. build() pairs it with
 * RespondSms in a RespondSmsProcessor, which takes the code as a String and produces an
 * AuthenticationResult.
 */
package com.liulishuo.russell

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RespondSMSWithoutCode(
  val mobile: String,
  val isSignUp: Boolean,
  val session: String
): RetryableBuilder<String, AuthenticationResult>, Parcelable {

  override val tag = "verify_sms_code"

  /**
   * Reads the fields in the order writeToParcel writes them: mobile, the sign-up flag as a byte,
   * then session. The !! throws if either string comes back null.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readByte() != 0.toByte(),
    parcel.readString()!!
  )

  override fun build(): Processor<String, AuthenticationResult> {
    return RespondSmsProcessor(RespondSms, this)
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(mobile)
    // The flag is stored as 1 or 0, and any nonzero byte is read back as true.
    parcel.writeByte(if (isSignUp) 1 else 0)
    parcel.writeString(session)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<RespondSMSWithoutCode> {
    override fun createFromParcel(parcel: Parcel): RespondSMSWithoutCode {
      return RespondSMSWithoutCode(parcel)
    }

    override fun newArray(size: Int): Array<RespondSMSWithoutCode?> {
      return arrayOfNulls(size)
    }
  }

}
