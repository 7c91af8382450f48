/*
 * Holds a Google Pay result, a payment reference and a success flag, which Gson reads from JSON
 * and the app moves between components as a Parcelable.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GooglePayResponse(
        @SerializedName("paymentReference") val paymentReference: String,
        @SerializedName("success") val success:Boolean): Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentReference)
        // The boolean travels as an int, 1 for true and 0 for false, and the parcel constructor
        // turns any nonzero value back into true.
        dest.writeInt(if (success) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<GooglePayResponse> = object: Parcelable.Creator<GooglePayResponse> {
            override fun createFromParcel(inParcel: Parcel): GooglePayResponse {
                return GooglePayResponse(inParcel)
            }

            override fun newArray(size: Int): Array<GooglePayResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(inParcel: Parcel): this(
            paymentReference = inParcel.readString()!!,
            success = inParcel.readInt() != 0
    )
}
