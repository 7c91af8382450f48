/*
 * Holds the stock level a store reports for one product code, filled by Gson from the JSON names
 * in the annotations and handed between Android components as a Parcelable. writeToParcel writes
 * store, code and stock level in that order, and CREATOR reads them back in the same order, so
 * both sides must change together.
 */
package com.gartetra.consumeraswatson.model.iciparis

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.gartetra.consumeraswatson.model.Store

data class ProductStock(
        @SerializedName("store")
        val store: Store,
        @SerializedName("productCode")
        val code: String,
        @SerializedName("stockLevel") val stockLevel: Int) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The store travels through Java serialization, so its whole object graph is written
            // into the parcel.
            out.writeSerializable(store)
            out.writeString(code)
            out.writeInt(stockLevel)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProductStock> = object : Parcelable.Creator<ProductStock> {
                override fun createFromParcel(parcel: Parcel): ProductStock {
                    return ProductStock(
                            parcel.readSerializable() as Store,
                            parcel.readString()!!,
                            parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<ProductStock?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
