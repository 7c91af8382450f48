/*
 * Represents a page as a uid plus an ordered list of content slots, parceled as the uid, the slot
 * count, then each GhostHomeSlot written in list order by its own writeToParcel.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GhostHomePage (
    @SerializedName("uid")
    val uid: String,

    @SerializedName("contentSlots")
    val contentSlots: List<GhostHomeSlot>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GhostHomePage> = object :
            Parcelable.Creator<GhostHomePage> {
            override fun createFromParcel(source: Parcel): GhostHomePage {
                val uid = source.readString()!!

                // The count is read before the loop because it tells how many slots follow;
                // contentSlots is non-null, so no presence flag precedes it and an empty list is
                // written as 0.
                val contentSlotListSize = source.readInt()
                val contentSlots = mutableListOf<GhostHomeSlot>().apply {
                    for (i in 0 until contentSlotListSize) {
                        add(GhostHomeSlot.CREATOR.createFromParcel(source))
                    }
                }

                return GhostHomePage(
                    uid,
                    contentSlots
                )
            }

            override fun newArray(size: Int): Array<GhostHomePage?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, p1: Int) {
        dest.writeString(uid)
        dest.apply {
            writeInt(contentSlots.size)
            for (i in contentSlots) {
                i.writeToParcel(this, p1)
            }
        }
    }
}
