/*
 * Models a place's extra content as Gson reads it from an "extracont" object, where the food,
 * fuel, hotel and travel parts are nullable and the rest are required. Each part has its own
 * toJson, and ExtraCont.toJson gathers them into one org.json object. The outer toJson wraps that
 * object under a "result" key instead of "extracont".
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class ExtraContentResponse (
    @SerializedName("extracont")
    @Expose
    val extraContent : ExtraCont
)
{
    data class ExtraCont(
        @SerializedName("email")
        @Expose
        val email: String,
        @SerializedName("food")
        @Expose
        val food : FoodResponse?,
        @SerializedName("fuel")
        @Expose
        val fuel : ArrayList<FuelResponse>?,
        @SerializedName("hotel")
        @Expose
        val hotel : HotelResponse?,
        @SerializedName("pictures")
        @Expose
        val pictures : Array<String>,
        @SerializedName("tel")
        @Expose
        val tel: String,
        @SerializedName("travel")
        @Expose
        val travel: TravelResponse?,
        @SerializedName("type")
        @Expose
        val type: String,
        @SerializedName("website")
        @Expose
        val website: String
    ) {

        /**
         * Arrays are compared with contentEquals because an array's own equals compares
         * references; hashCode uses the same contents, so objects equal here hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as ExtraCont

            if (!pictures.contentEquals(other.pictures)) return false

            return true
        }

        override fun hashCode(): Int {
            return pictures.contentHashCode()
        }

        fun toJson(): JSONObject {
            val result = JSONObject()
            try {
                result.put("email", email)
                result.put("food", food?.toJson())
                // JSONObject.put with a null value drops the key, so an absent food, fuel, hotel
                // or travel part leaves no entry; the fuel list goes through Gson text and is
                // parsed back into a JSONArray.
                result.put("fuel",fuel?.let { JSONArray(Gson().toJson(it)) })
                result.put("hotel",hotel?.toJson())

                val array = JSONArray()
                for(i in 0 until pictures.size){
                    array.put(pictures[i])
                }
                result.put("pictures",array)
                result.put("tel", tel)
                result.put("travel", travel?.toJson())
                result.put("type",type)
                result.put("website",website)
            }
            catch (e: JSONException) {
                // On failure the keys already put stay in result, so a partial object is returned.
                e.printStackTrace();
            }
            return result
        }

        override fun toString(): String {
            return "ExtraCont(email=$email, food=$food, fuel=$fuel, hotel=$hotel, pictures=${pictures.contentToString()}, tel=$tel, travel=$travel, type=$type, website=$website)"
        }

    }
    fun toJson(): JSONObject {
        val result = JSONObject()
        try {
            result.put("result", extraContent.toJson())
        }
        catch (e: JSONException) {
            e.printStackTrace();
        }
        return result
    }
}
