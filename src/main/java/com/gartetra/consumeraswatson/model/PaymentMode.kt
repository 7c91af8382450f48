/*
 * Describes one payment option with its display text, image URL, cost and free-form configuration,
 * mapped from JSON by Gson and made Parcelable. Fields go into the parcel in declaration order,
 * and createFromParcel reads them back in exactly that order, so adding or moving a field means
 * changing both methods together.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentMode(
    @SerializedName("name")
    val name: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("paymentImageUrl")
    val paymentImageUrl: String?,
    @SerializedName("paymentCost")
    val paymentCost: Price?,
    @SerializedName("configurationOptions")
    val configurationOptions: Any? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(code)
        dest.writeString(description)
        dest.writeString(paymentImageUrl)
        // Price goes through Java serialization, so its class must stay Serializable; the cast on
        // read restores the type.
        dest.writeSerializable(paymentCost)
        dest.writeValue(configurationOptions)
    }

    companion object CREATOR : Parcelable.Creator<PaymentMode> {
        override fun createFromParcel(parcel: Parcel): PaymentMode {
            return PaymentMode(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as Price?,
                    parcel.readValue(PaymentMode::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<PaymentMode?> {
            return arrayOfNulls(size)
        }
    }
}
