/*
 * Carries one weather icon string, which Gson reads from the JSON key icon and which can travel
 * between Android components as a Parcelable. The parcel holds only that string, written and read
 * at the same single position.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WeathersItem(
        @SerializedName("icon") val icon: String? = null
) : Parcelable {
        /**
         * Reads back the one string that writeToParcel wrote, so a null icon stays null.
         */
        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(icon)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this companion by the name CREATOR to rebuild WeathersItem objects from
         * a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<WeathersItem> {
                override fun createFromParcel(parcel: Parcel): WeathersItem {
                        return WeathersItem(parcel)
                }

                override fun newArray(size: Int): Array<WeathersItem?> {
                        return arrayOfNulls(size)
                }
        }
}
