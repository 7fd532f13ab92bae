/*
 * Holds two optional integer IDs, wkid and latestwkid, which Gson fills from JSON, and makes them
 * Parcelable. Each nullable value is written as a 1 flag followed by the int, or as a single 0
 * when null, and createFromParcel reads them back in the same order.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Spatialreference(

    @SerializedName("wkid")
    val wkid: Int? = null,

    @SerializedName("latestwkid")
    val latestwkid: Int? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        wkid?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }
        latestwkid?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Spatialreference> {
        override fun createFromParcel(parcel: Parcel): Spatialreference {
            // The argument order must match writeToParcel: wkid's flag and value come first, then
            // latestwkid's.
            return Spatialreference(
                if(parcel.readInt() != 0) parcel.readInt() else null,
                if(parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Spatialreference?> {
            return arrayOfNulls(size)
        }
    }
}
