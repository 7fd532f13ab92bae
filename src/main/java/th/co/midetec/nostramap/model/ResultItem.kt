/*
 * Holds one place record decoded from JSON, whose capitalized keys map onto the properties through
 * Gson's SerializedName annotations, and moves it between Android components as a Parcelable. The
 * coordinates arrive as one "lat,lon" text field; initLocation has to be called to fill the
 * numeric lat and lon. writeToParcel and the private Parcel constructor must keep the same field
 * order, because the parcel holds values in sequence with no names.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * lat, lon, latLonRoute1, email, web and isAdd carry no SerializedName. isAdd and an empty route
 * are the defaults when a field is not set.
 */
data class ResultItem (

        @SerializedName("Telephone") var telephone :String? = null,
        @SerializedName("NostraId") val nostraId :String? = null,
        @SerializedName("AdminLevel4_L") var adminLevel4L :String? = null,
        @SerializedName("HouseNo") val houseNo :String? = null,
        @SerializedName("LatLon") var latLon :String? = null,
        var lat: Double? = null,
        var lon: Double? = null,
        @SerializedName("Name_E") var nameE :String? = null,
        @SerializedName("AdminLevel1_L") var adminLevel1L :String? = null,
        @SerializedName("AdminLevel2_L") var adminLevel2L :String? = null,
        @SerializedName("AdminLevel3_L") var adminLevel3L :String? = null,
        @SerializedName("AdminLevel3_E") var adminLevel3E :String? = null,
        @SerializedName("AdminLevel4_E") var adminLevel4E :String? = null,
        @SerializedName("Branch_L") val branchL :String? = null,
        var latLonRoute1 :Array<NostraPoint> = arrayOf(),
        @SerializedName("Catcode") val catcode :String? = null,
        @SerializedName("Name_L") var nameL :String? = null,
        @SerializedName("PostCode") val postCode :String? = null,
        @SerializedName("AdminLevel1_E") var adminLevel1E :String? = null,
        @SerializedName("Branch_E") val branchE :String? = null,
        @SerializedName("Distance") val distance :Int? = null,
        @SerializedName("AdminLevel2_E") var adminLevel2E :String? = null,
        var email :String? = null,
        var web :String? = null,
        var isAdd :Boolean = false

) : Parcelable {

        // Reads values back in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a property means changing both places in the same way, or every later field
        // is read from the wrong offset.
        private constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                Array(parcel.readInt()) { parcelizeCreator<NostraPoint>().createFromParcel(parcel) },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
        ) {
        }

        fun initLocation() {
                val split = latLon?.split(",")
                // split on a non-null string always returns at least one element, so the size
                // check is what rules out a value with no comma.
                if (!split.isNullOrEmpty() && split.size > 1) {
                        lat = split[0].toDouble()
                        lon = split[1].toDouble()
                }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(telephone)
                parcel.writeString(nostraId)
                parcel.writeString(adminLevel4L)
                parcel.writeString(houseNo)
                parcel.writeString(latLon)
                // The presence flag lets the reader tell null apart from a stored 0.0.
                if (lat!=null){
                        parcel.writeInt(1)
                        parcel.writeDouble(lat!!)
                }else{
                        parcel.writeInt(0)
                }
                if (lon!=null){
                        parcel.writeInt(1)
                        parcel.writeDouble(lon!!)
                }else{
                        parcel.writeInt(0)
                }
                parcel.writeString(nameE)
                parcel.writeString(adminLevel1L)
                parcel.writeString(adminLevel2L)
                parcel.writeString(adminLevel3L)
                parcel.writeString(adminLevel3E)
                parcel.writeString(adminLevel4E)
                parcel.writeString(branchL)
                // The size comes first so the constructor knows how many points to read.
                parcel.writeInt(latLonRoute1.size)
                latLonRoute1.forEach {
                        it.writeToParcel(parcel,0)
                }
                parcel.writeString(catcode)
                parcel.writeString(nameL)
                parcel.writeString(postCode)
                parcel.writeString(adminLevel1E)
                parcel.writeString(branchE)
                if (distance!=null){
                        parcel.writeInt(1)
                        parcel.writeInt(distance!!)
                }else{
                        parcel.writeInt(0)
                }
                parcel.writeString(adminLevel2E)
                parcel.writeString(email)
                parcel.writeString(web)
                // A Boolean is written as 1 or 0, and the constructor treats any non-zero int as
                // true.
                parcel.writeInt(if (isAdd) 1 else 0)
        }

        override fun describeContents(): Int {
                return 0
        }

        // Android finds this object through the CREATOR name to rebuild ResultItem instances and
        // arrays from a Parcel.
        companion object CREATOR : Parcelable.Creator<ResultItem> {
                override fun createFromParcel(parcel: Parcel): ResultItem {
                        return ResultItem(parcel)
                }

                override fun newArray(size: Int): Array<ResultItem?> {
                        return arrayOfNulls(size)
                }
        }


}
