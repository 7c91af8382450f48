/*
 * Top-level facet search response that holds a total count and the list of Facets. Parceling
 * writes the count, then the list size, then each Facet inline through its own writeToParcel.
 * createFromParcel reads them back in that same order.
 */
package com.gartetra.consumeraswatson.model.facets

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FacetsResponse(
        @SerializedName("count") val count: Int,
        @SerializedName("facets") val facets: List<Facet>
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<FacetsResponse> {
        override fun createFromParcel(parcel: Parcel): FacetsResponse {
            return FacetsResponse(
                    parcel.readInt(),
                    ArrayList<Facet>().apply {
                        // The size written after count tells the reader how many Facets to
                        // rebuild. Each Facet.createFromParcel reads past all of its Values and
                        // Queries before the next Facet starts.
                        val size = parcel.readInt()
                        for (i in 0 until size) {
                            add(Facet.createFromParcel(parcel))
                        }
                    }
            )
        }

        override fun newArray(size: Int): Array<FacetsResponse?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(count)
            writeInt(facets.size)
            facets.forEach {
                it.writeToParcel(this, flags)
            }
        }
    }
}
