/*
 * Turns a user id and an announcement id into a Gson JSON body with keys userid and aid.
 */
package th.co.midetec.nostramap.news

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class AcceptAnnouncementRequest(
        @SerializedName("userid")
        val userId:String = "",
        @SerializedName("aid")
        val aId:String = ""

){
    fun toJson():String{
        return Gson().toJson(this)
    }
}
