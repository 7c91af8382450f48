/*
 * Models one Gson-read content slot like GhostHomeSlot, but with GhostHomeComponentMRN components
 * and a position that can be read as an enum. The raw position text stays private and is what gets
 * parceled, so a name outside the enum still round-trips unchanged; only getPosition maps it to a
 * constant.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GhostHomeSlotMRN(
    @SerializedName("uid")
    val uid: String,
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("position")
    private val position: String,
    @SerializedName("components")
    val components: List<GhostHomeComponentMRN>
) : Parcelable {

    /**
     * Matches the text to a constant by exact, case-sensitive name, so "BodyContent" gives
     * BodyContent while "bodyContent" or any unlisted name gives Unknown.
     */
    fun getPosition(): Position =
        Position.values().find { it.name == position } ?: Position.Unknown

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<GhostHomeComponentMRN>().apply {
            repeat(parcel.readInt()) {
                add(GhostHomeComponentMRN.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(position)
        parcel.writeInt(components.size)
        components.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Declaration order is the order GhostHomePageMRN.components sorts slots by, so reordering
     * these constants reorders the page.
     */
    enum class Position {
        TopBannerSlot,
        BodyContent,
        NavigationBar,
        Unknown
    }

    companion object CREATOR : Parcelable.Creator<GhostHomeSlotMRN> {
        override fun createFromParcel(parcel: Parcel): GhostHomeSlotMRN {
            return GhostHomeSlotMRN(parcel)
        }

        override fun newArray(size: Int): Array<GhostHomeSlotMRN?> {
            return arrayOfNulls(size)
        }
    }
}
