/*
 * Holds the routes and weathers lists parsed by Gson from the routes and weathers keys, and lets
 * them travel through a Parcel. writeToParcel and CREATOR.createFromParcel must use exactly the
 * same order: the route presence flag, size and per-item flags, then the weather presence flag and
 * size. A null list comes back as null, not as an empty list.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RoutesResponse(
        @SerializedName("routes")
        val routes: List<RoutesItem?>? = emptyList(),

        @SerializedName("weathers")
        val weathers: List<WeathersItem>? = emptyList()
):Parcelable{

    // Each list is prefixed by a presence flag and its size; route entries carry their own presence flag.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (routes != null) {
            parcel.writeInt(1)
            parcel.writeInt(routes.size)
            for (item in routes) {
                // A null route still takes its slot as a 0 marker, so positions in the list
                // survive the round trip.
                if (item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
        if (weathers != null) {
            parcel.writeInt(1)
            parcel.writeInt(weathers.size)
            for (item in weathers) {
                // Weather items get no per-item flag, which matches the non-null WeathersItem
                // element type.
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RoutesResponse> {
        override fun createFromParcel(parcel: Parcel): RoutesResponse {
            // Reads must follow the write order exactly, since any mismatch shifts every later
            // read in the parcel.
            val routes: ArrayList<RoutesItem?>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<RoutesItem?>(size)
                repeat(size) {
                    // For example, routes [a, null] is written as 1, 2, 1, a's data, 0, and this
                    // loop rebuilds [a, null].
                    list.add(if (parcel.readInt() != 0) RoutesItem.CREATOR.createFromParcel(parcel) else null)
                }
                list
            } else {
                null
            }
            // A 0 here means weathers was null, and no size follows it.
            val weathers: ArrayList<WeathersItem>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<WeathersItem>(size)
                repeat(size) {
                    list.add(WeathersItem.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            return RoutesResponse(
                    routes,
                    weathers
            )
        }

        override fun newArray(size: Int): Array<RoutesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
