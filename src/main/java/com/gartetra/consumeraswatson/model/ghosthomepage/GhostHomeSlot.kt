/*
 * Carries one Gson-read content slot with its uid, active flag, name, raw position text and
 * components, and copies it through an Android Parcel. writeToParcel lays out the uid, active as
 * an int, the name, the position, the component count and each component inline. The private
 * constructor must read the same fields in that same order.
 */
package com.gartetra.consumeraswatson.model.ghosthomepage

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GhostHomeSlot(
    @SerializedName("uid")
    val uid: String,
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("name")
    val name: String,
    @SerializedName("position")
    val position: String,
    @SerializedName("components")
    val components: List<GhostHomeComponent>
) : Parcelable {
    /**
     * Each readString()!! throws if the parcel holds a null string at that spot, since every field
     * is non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        mutableListOf<GhostHomeComponent>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(GhostHomeComponent.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        // true is stored as 1 and false as 0; the constructor treats any nonzero int as true.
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

    companion object CREATOR : Parcelable.Creator<GhostHomeSlot> {
        override fun createFromParcel(parcel: Parcel): GhostHomeSlot {
            return GhostHomeSlot(parcel)
        }

        override fun newArray(size: Int): Array<GhostHomeSlot?> {
            return arrayOfNulls(size)
        }
    }
}
