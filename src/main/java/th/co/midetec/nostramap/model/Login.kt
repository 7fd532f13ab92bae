/*
 * Holds one user's login, profile and access details and turns them into three JSON request
 * bodies. toJson sends everything, grouped as userlogin, userprofile and accessinfo, plus uid;
 * toShortJson sends a condensed userinfo with accessinfo and the accepted terms; toEditProfile
 * sends only userprofile, accessinfo and email. Each builder fills its nested objects first and
 * attaches them to the outer object last. So a JSONException thrown part way yields an empty
 * object string rather than an exception.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every field is mutable with an empty-string or zero default, so a partly filled instance still
 * serializes; acceptTerms is read only by toShortJson and uid only by toJson.
 */
data class Login(var regid: String = "",
                 var username: String = "",
                 var password: String = "",
                 var facebook: String = "",
                 var type: String = "",
                 var email: String = "",
                 var first_name: String = "",
                 var last_name: String = "",
                 var birthday: String = "",
                 var gender: String = "",
                 var address: String = "",
                 var prov_code: String = "",
                 var amp_code: String = "",
                 var postcode: String = "",
                 var telephone_number: String = "",
                 var deviceid: String = "",
                 var ipaddress: String = "",
                 var accessedby: String = "",
                 var lat: Double = 0.0,
                 var lon : Double = 0.0,
                 var acceptTerms: ArrayList<AcceptData> = ArrayList(),
                 var uid : String? = null) {

    // Takes the profile fields from the given profile; a missing gender becomes empty
    constructor(mRegid:String, mUsername:String, mPassword:String, mFacebook:String, mType: String, mEmail:String, mProfile: Profile, mDevice:String, mIpaddress:String, mAccessedby:String, mLat:Double, mlon : Double) :
            this(mRegid, mUsername, mPassword, mFacebook, mType, mEmail,  mProfile.first_name, mProfile.last_name, mProfile.birthday, mProfile.gender ?: "",mProfile.address,mProfile.prov_code, mProfile.amp_code, mProfile.post_code,mProfile.telephone_number, mDevice, mIpaddress, mAccessedby, mLat, mlon)

    /**
     * regid is written into both the userlogin and the userprofile blocks.
     */
    fun toJson(): String{
        val jObj = JSONObject()
        try {
            val userLogin = JSONObject()
            userLogin.put("regid", regid)
            userLogin.put("username", username)
            userLogin.put("password", password)
            userLogin.put("facebook", facebook)
            userLogin.put("type", type)
            userLogin.put("email", email)
            // Set for Profile
            val userProfile = JSONObject()
            userProfile.put("regid", regid)
            userProfile.put("first_name", first_name)
            userProfile.put("last_name", last_name)
            userProfile.put("birthday", birthday)
            userProfile.put("gender", gender)
            userProfile.put("address", address)
            userProfile.put("prov_code", prov_code)
            userProfile.put("amp_code", amp_code)
            userProfile.put("postcode", postcode)
            userProfile.put("telephone_number", telephone_number)
            // Accessinfo
            val accessInfo = JSONObject()
            accessInfo.put("deviceid", deviceid)
            accessInfo.put("ipaddress", ipaddress)
            accessInfo.put("accessedby", accessedby)
            // put with a double throws JSONException for NaN or infinite values; with lat = NaN
            // the catch is reached before anything is attached to jObj, and toJson returns {}.
            accessInfo.put("lat", lat)
            accessInfo.put("lon", lon)

            jObj.put("userlogin", userLogin)
            jObj.put("userprofile", userProfile)
            jObj.put("accessinfo", accessInfo)
            // When uid is null, JSONObject.put drops the key, so the output has no uid entry
            // instead of a null value.
            jObj.put("uid", uid)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jObj.toString()
    }

    fun toShortJson(): String {
        val jObj = JSONObject()
        try {
            val userInfo = JSONObject()
            userInfo.put("regid", regid)
            // The short form carries only first_name, under the key name; last_name, gender,
            // address and the other profile fields are not sent.
            userInfo.put("name", first_name)
            userInfo.put("password", password)
            userInfo.put("facebook", facebook)
            userInfo.put("email", email)
            userInfo.put("birthday",birthday)
            // Accessinfo
            val accessInfo = JSONObject()
            accessInfo.put("deviceid", deviceid)
            accessInfo.put("ipaddress", ipaddress)
            accessInfo.put("accessedby", accessedby)
            accessInfo.put("lat", lat)
            accessInfo.put("lon", lon)

            val array = JSONArray()
            // Each AcceptData goes through Gson to a JSON string and is parsed back, so it nests
            // as an object in acceptdatas rather than as a quoted string; an empty acceptTerms
            // gives an empty array.
            acceptTerms.forEach { array.put(JSONObject(Gson().toJson(it))) }
            jObj.put("userinfo", userInfo)
            jObj.put("accessinfo",accessInfo)
            jObj.put("acceptdatas",array)

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jObj.toString()
    }

    /**
     * Uses the same userprofile and accessinfo blocks as toJson, but no userlogin credentials and
     * no uid; email sits at the top level instead.
     */
    fun toEditProfile(): String{
        val jObj = JSONObject()
        try {

            // Set for Profile
            val userProfile = JSONObject()
            userProfile.put("regid", regid)
            userProfile.put("first_name", first_name)
            userProfile.put("last_name", last_name)
            userProfile.put("birthday", birthday)
            userProfile.put("gender", gender)
            userProfile.put("address", address)
            userProfile.put("prov_code", prov_code)
            userProfile.put("amp_code", amp_code)
            userProfile.put("postcode", postcode)
            userProfile.put("telephone_number", telephone_number)

            // Accessinfo
            val accessInfo = JSONObject()
            accessInfo.put("deviceid", deviceid)
            accessInfo.put("ipaddress", ipaddress)
            accessInfo.put("accessedby", accessedby)
            accessInfo.put("lat", lat)
            accessInfo.put("lon", lon)

            jObj.put("userprofile", userProfile)
            jObj.put("accessinfo", accessInfo)
            jObj.put("email",email)


        }catch (e: JSONException) {
            e.printStackTrace()
        }
        return jObj.toString()
    }
}
