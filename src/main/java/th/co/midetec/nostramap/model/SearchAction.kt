/*
 * Carries a search keyword with a latitude and longitude through a Parcel, written and read in the
 * order keyword, lat, lon.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

data class SearchAction(
    val keyword: String,
    val lat: Double,
    val lon: Double
):Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyword)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchAction> {
        override fun createFromParcel(parcel: Parcel): SearchAction {
            // The !! on readString holds because writeToParcel always writes the non-null keyword
            // first.
            return SearchAction(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<SearchAction?> {
            return arrayOfNulls(size)
        }
    }
}
