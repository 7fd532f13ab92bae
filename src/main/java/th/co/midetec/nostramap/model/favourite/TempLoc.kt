/*
 * Holds one address record as six string fields that Gson maps by the same JSON names and that
 * travel between Android components as a Parcelable. writeToParcel and CREATOR must handle the
 * fields in the same order.
 */
package th.co.midetec.nostramap.model.favourite

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TempLoc(
        @SerializedName("id") var id: String = "",
        @SerializedName("road") var road: String = "",
        @SerializedName("tambon") var tambon: String = "",
        @SerializedName("ampher") var ampher: String = "",
        @SerializedName("province") var province: String = "",
        @SerializedName("postcode") var postcode: String = ""
) : Parcelable {
    /**
     * Writes the fields in constructor order. createFromParcel reads them back positionally, so
     * adding or reordering a field means changing both places together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(road)
        parcel.writeString(tambon)
        parcel.writeString(ampher)
        parcel.writeString(province)
        parcel.writeString(postcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TempLoc> {
        override fun createFromParcel(parcel: Parcel): TempLoc {
            // Each readString returns a value written from a non-null field here, so the !!
            // assertions hold for parcels made by writeToParcel.
            return TempLoc(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TempLoc?> {
            return arrayOfNulls(size)
        }
    }
}
