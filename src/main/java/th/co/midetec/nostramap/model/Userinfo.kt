/*
 * Holds user fields that Gson maps from the JSON keys named in each SerializedName annotation;
 * every field is nullable and defaults to null.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class Userinfo(
        @SerializedName("birthday") val birthday: String? = null,
        @SerializedName("password") val password: String? = null,
        @SerializedName("facebook") val facebook: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("regid") val regid: String? = null,
        @SerializedName("email") val email: String? = null
)
