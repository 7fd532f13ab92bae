/*
 * Holds one fuel kind and its price as strings. @Parcelize generates the Parcelable code, and
 * toJson returns Gson text with keys fuelcat and price rather than a JSONObject.
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FuelResponse (
        @SerializedName("fuelcat")
        @Expose
        val fuelcat :String,
        @SerializedName("price")
        @Expose
        val price :String
):Parcelable {

    fun toJson():String{
        val gson = Gson()
        return gson.toJson(this)
    }
}
