/*
 * Holds the same points-and-amount pair as PointsAmountForPayment, but keeps the amount as a
 * string, so it is parceled with writeString instead of Java serialization. CREATOR reads the
 * fields in the order writeToParcel writes them.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PointsAmountForPaymentSD(
    @SerializedName("points")
    val points: Int,

    @SerializedName("equivalentAmount")
    val equivalentAmount: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(points)
        out.writeString(equivalentAmount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PointsAmountForPaymentSD> =
            object : Parcelable.Creator<PointsAmountForPaymentSD> {
                override fun createFromParcel(parcel: Parcel): PointsAmountForPaymentSD {
                    // The !! throws if the parcel holds null, which the non-null equivalentAmount
                    // rules out for parcels written by writeToParcel.
                    return PointsAmountForPaymentSD(parcel.readInt(), parcel.readString()!!)
                }

                override fun newArray(i: Int): Array<PointsAmountForPaymentSD?> {
                    return arrayOfNulls(i)
                }
            }
    }

}
