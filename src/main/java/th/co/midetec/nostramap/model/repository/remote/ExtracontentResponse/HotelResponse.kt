/*
 * Holds the hotel part of the extra content as Gson reads it and writes it back as an org.json
 * object, with equality and hashing based on the contents of the facilities array.
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class HotelResponse (
    @SerializedName("agoda")
    @Expose
    val agoda : String,
    @SerializedName("checkin")
    @Expose
    val checkIn : String,
    @SerializedName("checkout")
    @Expose
    val checkOut: String,
    @SerializedName("facilities")
    @Expose
    val facilities :Array<Facilities>,
    @SerializedName("hotelrating")
    @Expose
    val hotelRating: Double
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HotelResponse

        if (!facilities.contentEquals(other.facilities)) return false

        return true
    }

    override fun hashCode(): Int {
        return facilities.contentHashCode()
    }

    fun toJson(): JSONObject {
        val result = JSONObject()
        try {
            result.put("agoda", agoda)
            result.put("checkin", checkIn)
            result.put("checkout", checkOut)
            // facilities goes in as one string from contentToString, for example
            // [Facilities(path=a, nameEn=b, nameTH=c)], not as a JSON array.
            result.put("facilities", facilities.contentToString())
            // A NaN or infinite rating makes put throw JSONException; the exception is printed and
            // the object is returned with the four keys already put.
            result.put("hotelrating", hotelRating)
        }
        catch (e: JSONException) {
            e.printStackTrace();
        }
        return result
    }

    override fun toString(): String {
        return "HotelResponse(agoda=$agoda, checkIn=$checkIn, checkOut=$checkOut, facilities=${facilities.contentToString()}, hotelRating=$hotelRating)"
    }

}
