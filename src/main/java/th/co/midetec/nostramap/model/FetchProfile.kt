/*
 * Wraps a regid and turns it into a one-key JSON string. If put throws JSONException, the trace is
 * printed and the object as built so far is returned.
 */
package th.co.midetec.nostramap.model

import org.json.JSONException
import org.json.JSONObject

data class FetchProfile(val regid:String){
    fun toJson():String{
        val json=JSONObject()
        try {
            json.put("regid",regid)

        }catch (e:JSONException){e.printStackTrace()}
        return json.toString()
    }
}
