/*
 * Carries the access token that Gson reads from the JSON key access_token, and passes it between
 * Android components as a Parcelable; writeToParcel and CREATOR write and read one string.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaypalTokenResponse(
    @SerializedName("access_token")
    val token: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(token)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaypalTokenResponse> =
            object : Parcelable.Creator<PaypalTokenResponse> {
                override fun createFromParcel(parcel: Parcel): PaypalTokenResponse {
                    // A null token survives the round trip, because writeString accepts null and
                    // readString returns it.
                    return PaypalTokenResponse(parcel.readString())
                }

                override fun newArray(i: Int): Array<PaypalTokenResponse?> {
                    return arrayOfNulls(i)
                }
            }
    }

}
