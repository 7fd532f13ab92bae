/*
 * Holds IdenResult and Value lists; the nested Value maps lon, lat and token from JSON.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IdenModel {

    var idenResults: List<IdenResult>? = null

    var idenValues: List<Value>? = null

    class Value {

        @Expose
        @SerializedName("lon")
        var lon: Double? = null

        @Expose
        @SerializedName("lat")
        var lat: Double? = null

        @Expose
        @SerializedName("token")
        var token: String? = null

    }
}
