/*
 * Wraps a page id and a nullable list of navigation components from JSON, and flattens the whole
 * list into one Parcel. Each item is written by its own writeToParcel and rebuilt through
 * NavigationComponent.CREATOR, so the item fields are read back in the order that class writes
 * them.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class NavigationComponentsResponse constructor(@SerializedName("uid") val uid: String?,
                                                    @SerializedName("components") val components: List<NavigationComponent>?): Parcelable {

    override fun describeContents(): Int =0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        // A presence flag comes first, then the size and the items
        if (components == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(components.size)
            for (component in components) {
                component.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NavigationComponentsResponse> = object : Parcelable.Creator<NavigationComponentsResponse> {
            override fun createFromParcel(inParcel: Parcel): NavigationComponentsResponse {
                return NavigationComponentsResponse(inParcel)
            }

            override fun newArray(size: Int): Array<NavigationComponentsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(inParcel: Parcel): this(
            uid = inParcel.readString(),
            components = if (inParcel.readInt() == 0) null else ArrayList<NavigationComponent>().apply {
                repeat(inParcel.readInt()) { add(NavigationComponent.CREATOR.createFromParcel(inParcel)) }
            }
    )
}
