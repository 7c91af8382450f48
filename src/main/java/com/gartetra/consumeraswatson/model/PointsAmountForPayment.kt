/*
 * Pairs a points count with its money value, both parsed by Gson, and passes them between Android
 * components as a Parcelable. writeToParcel writes the int and then the BigDecimal, and CREATOR
 * must read them back in that same order.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class PointsAmountForPayment(
    @SerializedName("points")
    val points: Int,

    @SerializedName("equivalentAmount")
    val equivalentAmount: BigDecimal
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(points)
        out.writeSerializable(equivalentAmount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PointsAmountForPayment> =
            object : Parcelable.Creator<PointsAmountForPayment> {
                override fun createFromParcel(parcel: Parcel): PointsAmountForPayment {
                    return PointsAmountForPayment(
                        parcel.readInt(),
                        parcel.readSerializable() as BigDecimal
                    )
                }

                override fun newArray(i: Int): Array<PointsAmountForPayment?> {
                    return arrayOfNulls(i)
                }
            }
    }

}
