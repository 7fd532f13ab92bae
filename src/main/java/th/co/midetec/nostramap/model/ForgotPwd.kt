/*
 * Carries a registration id, email and language, and serializes them into a flat JSON object
 * string.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson
import org.json.JSONObject

data class ForgotPwd(val regid: String,
                     val email: String,
                     val lang: String) {
    fun toJson(): String{
        // The JSON keys are lowercase and match the property names.
        val jObj = JSONObject()
        jObj.put("regid", regid)
        jObj.put("email", email)
        jObj.put("lang", lang)

        val builder = Gson()
        builder.toJson(this)
        return jObj.toString()
    }
}
