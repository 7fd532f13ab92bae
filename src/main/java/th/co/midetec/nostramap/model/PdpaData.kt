/*
 * Holds one term record that Gson fills from the JSON keys termtype, lang, data and version, and
 * lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must agree on field order: termType, lang, data, version.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PdpaData (

        @SerializedName("termtype") var termType: Int?,
        @SerializedName("lang") var lang: String?,
        @SerializedName("data") var data: String?,
        @SerializedName("version") var version: Int?

) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Nullable ints are written as a presence flag followed by the value
                val termType = termType
                if (termType != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(termType)
                } else {
                        parcel.writeInt(0)
                }
                // Strings go straight into the parcel with no flag, because Parcel encodes a null
                // string itself.
                parcel.writeString(lang)
                parcel.writeString(data)
                val version = version
                if (version != null) {
                        parcel.writeInt(1)
                        parcel.writeInt(version)
                } else {
                        parcel.writeInt(0)
                }
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<PdpaData> {
                override fun createFromParcel(parcel: Parcel): PdpaData {
                        // Reads in the same order that writeToParcel wrote. A flag of 0 gives null
                        // and consumes no value, so termType null with lang "th" is read as 0 and
                        // then the string.
                        return PdpaData(
                                if (parcel.readInt() != 0) parcel.readInt() else null,
                                parcel.readString(),
                                parcel.readString(),
                                if (parcel.readInt() != 0) parcel.readInt() else null)
                }

                override fun newArray(size: Int): Array<PdpaData?> {
                        return arrayOfNulls(size)
                }
        }
}
