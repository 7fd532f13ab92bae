/*
 * Gson maps each field to its @SerializedName key; only acceptdatas has no default and must always
 * be passed.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class RegisterBody(
        @SerializedName("accessinfo") val accessinfo: Accessinfo? = null,
        @SerializedName("acceptdatas") val acceptdatas: ArrayList<AcceptData>,
        @SerializedName("userinfo") val userinfo: Userinfo? = null
)
