/*
 * Describes the registering device and renders it as a JSON string whose single top-level key,
 * userdevice, holds all seven fields. toJson builds the nested object first and then attaches it.
 * A JSONException is only printed.
 */
package th.co.midetec.nostramap.model

import org.json.JSONException
import org.json.JSONObject

data class UserDevice(
        val regid: String,
        val deviceid: String,
        val pushtoken: String,
        val model: String,
        val appversion: String,
        val osversion: String,
        val lang: String
) {
    fun toJson() :String {
        val jObj = JSONObject()
        try {
            val shipperObj = JSONObject()
            shipperObj.put("regid",regid)
            shipperObj.put("deviceid",deviceid)
            shipperObj.put("pushtoken",pushtoken)
            shipperObj.put("model",model)
            shipperObj.put("appversion",appversion)
            shipperObj.put("osversion",osversion)
            shipperObj.put("lang",lang)
            // wrap the device fields under the "userdevice" key
            jObj.put("userdevice", shipperObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If a put threw, userdevice was never attached and this returns {}.
        return jObj.toString()

    }
}
