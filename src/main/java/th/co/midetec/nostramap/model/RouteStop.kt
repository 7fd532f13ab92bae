/*
 * A named point with latitude and longitude, stored in Realm under the name, lat and lon keys;
 * toJson turns one stop into JSON with Gson.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class RouteStop(
    @SerializedName("name")
    var name: String ="",

    @SerializedName("lat")
    var lat: Double =0.0,

    @SerializedName("lon")
    var lon: Double=0.0
    ) : RealmObject() {
    fun toJson():String {
        return Gson().toJson(this)
    }
}
