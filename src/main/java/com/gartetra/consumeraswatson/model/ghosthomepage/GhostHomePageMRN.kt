/*
 * Holds a page uid and its Gson-read content slots, and parcels them as the uid, the slot count,
 * then each slot inline; the private constructor reads them back in that same order.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * components sorts slots stably by Position enum order, then keeps the first slot per uid and per
 * position. For example, slots at BodyContent, TopBannerSlot, BodyContent yield TopBannerSlot then
 * the first BodyContent, so at most four slots, one per Position, feed the flattened list.
 */
data class GhostHomePageMRN(
    @SerializedName("uid")
    val uid: String,
    @SerializedName("contentSlots")
    val contentSlots: List<GhostHomeSlotMRN>
) : Parcelable {
    // Slots ordered by position, keeping the first slot per uid and per position
    val components: List<GhostHomeComponentMRN>
        get() = contentSlots.sortedBy { it.getPosition() }.distinctBy { it.uid }.distinctBy { it.getPosition() }
            .flatMap { it.components }

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        arrayListOf<GhostHomeSlotMRN>().apply {
            repeat(parcel.readInt()) {
                add(GhostHomeSlotMRN.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeInt(contentSlots.size)
        contentSlots.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GhostHomePageMRN> {
        override fun createFromParcel(parcel: Parcel): GhostHomePageMRN {
            return GhostHomePageMRN(parcel)
        }

        override fun newArray(size: Int): Array<GhostHomePageMRN?> {
            return arrayOfNulls(size)
        }
    }
}
