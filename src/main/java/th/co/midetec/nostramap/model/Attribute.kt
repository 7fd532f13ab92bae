/*
 * Carries a sequence number and a name that Gson fills from JSON, and passes them between Android
 * components as a Parcelable. writeToParcel and CREATOR share a positional format with no field
 * names, so the two must change together.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Attribute(

        @field:SerializedName("sequence")
        val sequence: Int? = null,

        @field:SerializedName("name")
        val name: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Attribute> {
            override fun createFromParcel(source: Parcel): Attribute {
                // Arguments are read left to right in write order. For example, sequence 5 with
                // name "A" arrives as 1, 5, "A". A null sequence arrives as 0, "A", so the second
                // readInt is skipped.
                return Attribute(
                        if (source.readInt() != 0) source.readInt() else null,
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<Attribute?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable values are preceded by a presence flag: 1 when set, 0 when null
        if (sequence != null) {
            parcel.writeInt(1)
            parcel.writeInt(sequence)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)

    }
}
