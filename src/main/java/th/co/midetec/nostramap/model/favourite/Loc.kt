/*
 * Stores one address as a Realm object that Gson maps by the listed JSON names. It passes between
 * screens as a Parcelable that writes six strings and reads them back in the same order.
 */
package th.co.midetec.nostramap.model.favourite

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

/**
 * The stored twin of TempLoc: one address of a MyPlace. Parcel field order here must match the
 * read order in createFromParcel.
 */
open class Loc(
        @SerializedName("id") var id: String = "",
        @SerializedName("road") var road: String = "",
        @SerializedName("tambon") var tambon: String = "",
        @SerializedName("ampher") var ampher: String = "",
        @SerializedName("province") var province: String = "",
        @SerializedName("postcode") var postcode: String = ""
) : RealmObject(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(road)
        parcel.writeString(tambon)
        parcel.writeString(ampher)
        parcel.writeString(province)
        parcel.writeString(postcode)
    }

    /**
     * No file descriptors are written, so 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Loc> {
        override fun createFromParcel(parcel: Parcel): Loc {
            // Each read uses !!, so a parcel holding a null string throws here; the fields are
            // non-null Strings, so writeToParcel writes no null.
            return Loc(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                    parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Loc?> {
            return arrayOfNulls(size)
        }
    }
}
