/*
 * Holds one route result, an attribute plus a list of geometries, with fields mapped by Gson to
 * the JSON keys attribute and paths, and carried between Android components as a Parcelable.
 * writeToParcel puts a presence flag before each nullable field and Creator reads the same flags
 * in the same order, so the two must change together.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemRoute(
        @SerializedName("attribute") val attribute: AttributeRoute? = null,
        @SerializedName("paths") val paths: List<Geometry>? = emptyList()
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemRoute> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (attribute != null) {
            parcel.writeInt(1)
            attribute.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The layout for paths is flag 1, then the element count, then each geometry. A null list
        // writes only flag 0, while an empty list writes 1 then 0.
        if (paths != null) {
            parcel.writeInt(1)
            parcel.writeInt(paths.size)
            for (geometry in paths) {
                geometry.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ItemRoute> {
        override fun createFromParcel(source: Parcel): ItemRoute {
            val attribute = if (source.readInt() != 0) AttributeRoute.CREATOR.createFromParcel(source) else null
            val paths = if (source.readInt() != 0) {
                var i = source.readInt()
                val list = ArrayList<Geometry>(i)
                // Counts down from the stored size, so a count of 0 yields an empty list rather
                // than null.
                while (i != 0) {
                    list.add(parcelizeCreator<Geometry>().createFromParcel(source))
                    i--
                }
                list
            } else {
                null
            }
            return ItemRoute(attribute, paths)
        }

        override fun newArray(size: Int): Array<ItemRoute?> {
            return arrayOfNulls(size)
        }
    }
}
