/*
 * Holds shape length, stop count, first and last stop ids, name, start and end times, object id
 * and total travel time, as Gson fills them from JSON. It moves these values between Android
 * components as a Parcelable. writeToParcel emits the nine fields in constructor order, each
 * numeric one behind a presence int, and CREATOR.createFromParcel reads them back in exactly that
 * order. The Parcel carries no field names or types, so a field added, dropped or reordered on
 * only one side misaligns every read after it.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AttributeRoute(

        @field:SerializedName("shapelength")
        val shapelength: Double? = null,

        @field:SerializedName("stopcount")
        val stopcount: Int? = null,

        @field:SerializedName("laststopid")
        val laststopid: Int? = null,

        @field:SerializedName("name")
        val name: String? = null,

        @field:SerializedName("endtime")
        val endtime: Long? = null,

        @field:SerializedName("firststopid")
        val firststopid: Long? = null,

        @field:SerializedName("starttime")
        val starttime: Long? = null,

        @field:SerializedName("objectid")
        val objectid: Long? = null,

        @field:SerializedName("totaltraveltime")
        val totaltraveltime: Double? = null

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AttributeRoute> {
            override fun createFromParcel(source: Parcel): AttributeRoute {
                // Each read must match the written type as well as its position. stopcount and
                // laststopid are read with readInt, while firststopid and the times use readLong.
                // Using the wrong width here corrupts this value and every later one.
                return AttributeRoute(
                        if (source.readInt() != 0) source.readDouble() else null,
                        if (source.readInt() != 0) source.readInt() else null,
                        if (source.readInt() != 0) source.readInt() else null,
                        source.readString(),
                        if (source.readInt() != 0) source.readLong() else null,
                        if (source.readInt() != 0) source.readLong() else null,
                        if (source.readInt() != 0) source.readLong() else null,
                        if (source.readInt() != 0) source.readLong() else null,
                        if (source.readInt() != 0) source.readDouble() else null
                )
            }

            // Only allocates an empty array of the requested size. The array holds nulls until it
            // is filled.
            override fun newArray(size: Int): Array<AttributeRoute?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returning 0 declares that the Parcel holds no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Example: shapelength 12.5 with every other field null writes 1, 12.5, 0, 0, a null name, and
     * then five 0 flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        if (shapelength != null) {
            parcel.writeInt(1)
            parcel.writeDouble(shapelength)
        } else {
            parcel.writeInt(0)
        }

        if (stopcount != null) {
            parcel.writeInt(1)
            parcel.writeInt(stopcount)
        } else {
            parcel.writeInt(0)
        }

        if (laststopid != null) {
            parcel.writeInt(1)
            parcel.writeInt(laststopid)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(name)

        if (endtime != null) {
            parcel.writeInt(1)
            parcel.writeLong(endtime)
        } else {
            parcel.writeInt(0)
        }

        if (firststopid != null) {
            parcel.writeInt(1)
            parcel.writeLong(firststopid)
        } else {
            parcel.writeInt(0)
        }

        if (starttime != null) {
            parcel.writeInt(1)
            parcel.writeLong(starttime)
        } else {
            parcel.writeInt(0)
        }

        if (objectid != null) {
            parcel.writeInt(1)
            parcel.writeLong(objectid)
        } else {
            parcel.writeInt(0)
        }

        if (totaltraveltime != null) {
            parcel.writeInt(1)
            parcel.writeDouble(totaltraveltime)
        } else {
            parcel.writeInt(0)
        }

    }
}
