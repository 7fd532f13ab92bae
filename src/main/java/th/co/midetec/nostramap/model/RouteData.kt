/*
 * A route record stored in Realm and keyed by id, holding its stops, type, mode, sync id, date and
 * toll flag, plus a raw JSON string in result. The getters return the fields as they are, except
 * that stops is copied into a plain ArrayList. result is parsed with Gson each time it is read,
 * into either a RoutesResponse or a TranspotResponse.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class RouteData(
    @PrimaryKey @SerializedName("id") var id: String ="",
    @SerializedName("stops") var stops: RealmList<RouteStop> = RealmList(),
    @SerializedName("routetype") var routeType: String ="",
    @SerializedName("travelmode") var travelMode: Int =0,
    @SerializedName("syncid") var syncId: Int =0,
    @SerializedName("createdate") var createDate: String ="",
    @SerializedName("istoll") var isToll: Boolean =false,
    @SerializedName("result") var result: String ="",
) : RealmObject(), Serializable {
    fun getid(): String {
        return id
    }
    fun getstop(): ArrayList<RouteStop> {
        // Builds a new standard ArrayList apart from the RealmList; the RouteStop elements added
        // are the same objects, not copies.
        val r = ArrayList<RouteStop>()
        stops.forEach {
            r.add(it)
        }
        return r
    }
    fun getroutetype(): String {
        return routeType
    }
    fun gettravelmode(): Int {
        return travelMode
    }
    fun getsynceid(): Int {
        return syncId
    }
    fun getcreatedate(): String {
        return createDate
    }
    fun getistroll(): Boolean {
        return isToll
    }
    val result_2: RoutesResponse?
        get(){
            // Any parsing exception is swallowed, so a malformed result gives null instead of
            // throwing; transportResult below does the same.
            try{
                return Gson().fromJson<RoutesResponse?>(result,RoutesResponse::class.java)
            }catch(ex:Exception){}
            return null
        }
    val transportResult: TranspotResponse?
        get(){
            try {
                return Gson().fromJson<TranspotResponse?>(result,
                    TranspotResponse::class.java)
            } catch (e: Exception) {
            }
            return null
        }
}
