/*
 * A single route result that Gson fills from JSON and that can be carried inside a Parcel. Its
 * nested Summary and FeaturesItemDirections objects write themselves into the same parcel, and
 * createFromParcel reads them back through their own CREATOR objects. The reader must consume
 * exactly the ints, strings and nested records the writer produced, in the same order, or every
 * later field is misread.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class DirectionsItem(
        @SerializedName("summary")
        val summary: Summary? = null,
        @SerializedName("features")
        val features: List<FeaturesItemDirections>? = emptyList(),
        @SerializedName("routeid")
        val routeid: Int? = null,
        @SerializedName("routename")
        val routename: String? = null
) : Parcelable {

    override fun describeContents()=0

    // Each nullable value is preceded by a 1/0 flag telling whether it is present
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.summary!=null) {
            parcel.writeInt(1)
            this.summary.writeToParcel(parcel, 0)
        }
        else parcel.writeInt(0)
        if (this.features!=null) {
            parcel.writeInt(1)
            // The count comes before the items so the reader knows how many records to read. Three
            // features produce 1, 3, then three nested records, and an empty list produces 1, 0
            // and comes back as an empty list rather than null.
            parcel.writeInt(this.features.size)
            for (position in this.features) {
                position.writeToParcel(parcel, 0)
            }
        }else parcel.writeInt(0)

        if (this.routeid!=null) {
            parcel.writeInt(1)
            parcel.writeInt(this.routeid)
        }else parcel.writeInt(0)

        // routename has no flag because writeString accepts null and readString returns it.
        parcel.writeString(this.routename)
    }

    companion object CREATOR : Parcelable.Creator<DirectionsItem> {
        override fun createFromParcel(parcel: Parcel): DirectionsItem {
            // Kotlin evaluates these arguments left to right, which matches the write order.
            return DirectionsItem(
                    parcel.readInt().let { if (it != 0) Summary.CREATOR.createFromParcel(parcel) else null },
                    if (parcel.readInt() != 0) parcel.let { parcel1 ->
                        val size = parcel1.readInt()
                        // The size read from the parcel is only used as the list's starting
                        // capacity.
                        val temp = ArrayList<FeaturesItemDirections>(size)
                        repeat(size) {
                            temp.add(FeaturesItemDirections.CREATOR.createFromParcel(parcel1))
                        }
                        temp
                    } else null,
                    parcel.let { if (it.readInt() != 0) it.readInt() else null },
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DirectionsItem?> {
            return arrayOfNulls(size)
        }
    }

}
