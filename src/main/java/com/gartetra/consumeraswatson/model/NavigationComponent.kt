/*
 * Describes one navigation entry, with its id, type, name, link and image, which Gson reads from
 * JSON and writeToParcel packs into a Parcel field by field. Every field is nullable, and
 * writeToParcel and the private constructor handle the five strings in one fixed order.
 */
package com.gartetra.consumeraswatson.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class NavigationComponent constructor(@SerializedName("uid") val uid: String?,
                                           @SerializedName("componentType") val componentType: String?,
                                           @SerializedName("name") val name: String?,
                                           @SerializedName("link") val link: String?,
                                           @SerializedName("image") val componentImage: String?): Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Parcel strings accept null and read back as null, so a missing field survives the round
        // trip. Adding a field means writing and reading it at the same position in both methods.
        dest.writeString(uid)
        dest.writeString(componentType)
        dest.writeString(name)
        dest.writeString(link)
        dest.writeString(componentImage)
    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<NavigationComponent> = object: Parcelable.Creator<NavigationComponent> {
            override fun createFromParcel(inParcel: Parcel): NavigationComponent {
                return NavigationComponent(inParcel)
            }

            override fun newArray(size: Int): Array<NavigationComponent?> {
                return arrayOfNulls(size)
            }
        }
    }

    private constructor(inParcel: Parcel): this(
            uid = inParcel.readString(),
            componentType = inParcel.readString(),
            name = inParcel.readString(),
            link = inParcel.readString(),
            componentImage = inParcel.readString()
    )

}
