/*
 * A user profile as a Parcelable data class; every field defaults to empty text except isvalid
 * (true), and toJson serialises a subset of the fields.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Profile(
    var regid: String =  "",
    var first_name: String =  "",
    var last_name: String =  "" ,
    var birthday: String =  "" ,
    var gender: String? =  "" ,
    var address : String =  "" ,
    var prov_code: String =  "" ,
    var amp_code: String =  "",
    var post_code: String =  "",
    var telephone_number: String =  "",
    val isvalid: Boolean  = true,
    var picture_url: String = "",
    var email:String ="") : Parcelable {
        /**
         * Only ids, names, birthday, gender, phone and email go into the JSON string, not address,
         * area codes, picture_url or isvalid.
         */
        fun toJson() : String {
            val jObj = JSONObject()
            jObj.put("regid", regid)
            jObj.put("first_name", first_name)
            jObj.put("last_name", last_name)
            jObj.put("birthday", birthday)
            // A null gender makes org.json's put remove the key instead of writing null.
            jObj.put("gender", gender)
            jObj.put("telephone_number", telephone_number)
            jObj.put("gender", gender)
            jObj.put("email", email)
            return jObj.toString()
        }
}
