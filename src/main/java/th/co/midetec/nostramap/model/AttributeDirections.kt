/*
 * Holds length, time, text, eta and maneuver type values that Gson fills from JSON and that move
 * between Android components as a Parcelable. writeToParcel emits the fields in constructor order,
 * each Double behind a presence int and each String as it is. CREATOR reads the same sequence
 * back, so a field added, removed or reordered on one side only shifts every later read.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AttributeDirections(

        @field:SerializedName("length")
        val length: Double? = null,

        @field:SerializedName("time")
        val time: Double? = null,

        @field:SerializedName("text")
        val text: String? = null,

        @field:SerializedName("eta")
        val eta: Double? = null,

        @field:SerializedName("maneuvertype")
        val maneuvertype: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AttributeDirections> {
            override fun createFromParcel(source: Parcel): AttributeDirections {
                // With length 1.5, time null and eta 2.0, the stream is 1, 1.5, 0, text, 1, 2.0,
                // maneuvertype. Here time becomes null without consuming a Double.
                return AttributeDirections(
                        if (source.readInt() != 0) source.readDouble() else null,
                        if (source.readInt() != 0) source.readDouble() else null,
                        source.readString(),
                        if (source.readInt() != 0) source.readDouble() else null,
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<AttributeDirections?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        if (length != null) {
            dest.writeInt(1)
            dest.writeDouble(length)
        } else {
            dest.writeInt(0)
        }

        if (time != null) {
            dest.writeInt(1)
            dest.writeDouble(time)
        } else {
            dest.writeInt(0)
        }

        // Strings take no flag, because Parcel.writeString records null itself and readString
        // returns it as null.
        dest.writeString(text)

        if (eta != null) {
            dest.writeInt(1)
            dest.writeDouble(eta)
        } else {
            dest.writeInt(0)
        }

        dest.writeString(maneuvertype)

    }
}
