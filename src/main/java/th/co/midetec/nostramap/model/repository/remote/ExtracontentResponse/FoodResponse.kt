/*
 * Holds the food part of the extra content as Gson reads it, including two array fields, and
 * writes itself back as an org.json object under the keys it was read from.
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class FoodResponse (
    @SerializedName("detail")
    @Expose
    val detail : String,
    @SerializedName("facilities")
    @Expose
    val facilities :Array<Facilities>,
    @SerializedName("open")
    @Expose
    val open : String,
    @SerializedName("payments")
    @Expose
    val payment : Array<String>,
    @SerializedName("price")
    @Expose
    val price : String,
    @SerializedName("wongnai")
    @Expose
    val wongnai : String
){
    /**
     * facilities and payment are compared element by element, since an array's own equals compares
     * references; hashCode mixes the same two content hashes with the usual 31 multiplier.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FoodResponse

        if (!facilities.contentEquals(other.facilities)) return false
        if (!payment.contentEquals(other.payment)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = facilities.contentHashCode()
        result = 31 * result + payment.contentHashCode()
        return result
    }

    fun toJson(): JSONObject {
        val result = JSONObject()
        try {
            result.put("detail", detail)
            // Gson writes each Facilities under its serialized names imageurl, name_e and name_l
            // and by default leaves out null fields; the text is then parsed into a JSONArray.
            result.put("facilities", JSONArray(Gson().toJson(facilities)))
            result.put("open", open)
            // The Kotlin field payment is written back under the plural key payments it was read
            // from.
            result.put("payments", JSONArray(payment.toList()))
            result.put("price", price)
            result.put("wongnai", wongnai)

        }
        catch (e: JSONException) {
            e.printStackTrace();
        }
        return result
    }

    override fun toString(): String {
        return "FoodResponse(detail=$detail, facilities=${facilities.contentToString()}, open=$open, payment=${payment.contentToString()}, price=$price, wongnai=$wongnai)"
    }

}
