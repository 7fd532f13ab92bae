/*
 * Holds one log entry: func and act text, a value string sent under the JSON key "val", and dt as
 * a long. It parcels its four values in declaration order and reads them back in that order.
 * toJson serializes the entry on its own.
 */
package th.co.midetec.nostramap.log

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Logs(
    @SerializedName("func") var func: String = "",
    @SerializedName("act") var act: String= "",
    @SerializedName("val") var value: String = "",
    @SerializedName("dt") var dt: Long = 0
) : Parcelable {
    /**
     * Order must match writeToParcel: three strings, then the long. A null string in the parcel
     * makes the non-null assertion throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(func)
        parcel.writeString(act)
        parcel.writeString(value)
        parcel.writeLong(dt)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object CREATOR : Parcelable.Creator<Logs> {
        override fun createFromParcel(parcel: Parcel): Logs {
            return Logs(parcel)
        }

        override fun newArray(size: Int): Array<Logs?> {
            return arrayOfNulls(size)
        }
    }
}
