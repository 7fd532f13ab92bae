/*
 * Bundles optional food, fuel, hotel and travel details with a required type string, and carries
 * them either as JSON through toJson or between Android components as a Parcelable. writeToParcel
 * emits, for each part in turn, a presence int followed by that part's own parcel data, and then
 * the type. The parcel constructor reads these back in exactly that order, so the two must change
 * together. Each part's own writeToParcel and CREATOR decide how its inner fields are laid out.
 */
package th.co.midetec.nostramap.model.extraContent

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

data class ExtraContent(
        val food: Food?,
        val fuel: Fuel?,
        val hotel: Hotel?,
        val travel: Travel?,
        val type: String
) : Parcelable {
        /**
         * JSONObject.put with a null value removes the key, so a missing food, fuel, hotel or
         * travel part leaves no key at all.
         */
        fun toJson():JSONObject {
                val json = JSONObject()
                try {
                        json.put("food",food?.toJson())
                        // Unlike the other parts, the fuel result is passed through a JSONObject
                        // constructor before it is put.
                        json.put("fuel",fuel?.toJson()?.let { JSONObject(it) })
                        json.put("hotel",hotel?.toJson())
                        json.put("travel",travel?.toJson())
                        json.put( "type",type)
                }
                catch (e: JSONException) {
                        // If a put fails, the object is still returned, holding only the keys put
                        // before the failure.
                        e.printStackTrace()
                }
                return json
        }

        // Each optional part is preceded by a presence flag (1 = present, 0 = null)
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) Food.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Fuel.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Hotel.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Travel.CREATOR.createFromParcel(parcel) else null,
                parcel.readString()!!) {
        }

        /**
         * The write order must match the read order in the parcel constructor exactly. For
         * example, food and travel present with fuel and hotel null gives 1, food data, 0, 0, 1,
         * travel data, and then type.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                if (food != null) {
                        parcel.writeInt(1)
                        food.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                if (fuel != null) {
                        parcel.writeInt(1)
                        fuel.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                if (hotel != null) {
                        parcel.writeInt(1)
                        hotel.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                if (travel != null) {
                        parcel.writeInt(1)
                        travel.writeToParcel(parcel, 0)
                } else {
                        parcel.writeInt(0)
                }
                // Type is written last and read last with a non-null assertion, so a parcel that
                // ends before it makes the constructor throw.
                parcel.writeString(type)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<ExtraContent> {
                override fun createFromParcel(parcel: Parcel): ExtraContent {
                        return ExtraContent(parcel)
                }

                override fun newArray(size: Int): Array<ExtraContent?> {
                        return arrayOfNulls(size)
                }
        }
}
