/*
 * Carries a string array and a selected_index string between components as a Parcelable. The array
 * is written and read first, then the index.
 */
package th.co.midetec.nostramap.model.extraContent

import android.os.Parcel
import android.os.Parcelable

data class Pictures(private val picturesList: Array<String>,private val selected_index: String) : Parcelable {
    /**
     * Both reads are asserted non-null, so a parcel holding a null array or string throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArray()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(picturesList)
        parcel.writeString(selected_index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Pictures> {
        override fun createFromParcel(parcel: Parcel): Pictures {
            return Pictures(parcel)
        }

        override fun newArray(size: Int): Array<Pictures?> {
            return arrayOfNulls(size)
        }
    }
}
