/*
 * Carries a user id and platform as a request that can be sent as Gson JSON or passed between
 * Android components as a Parcelable. writeToParcel and createFromParcel must keep the same order,
 * userid then platform, and reading throws if either string comes back null because of the
 * non-null assertion.
 */
package th.co.midetec.nostramap.news

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class NewsDetailRequest(
    @field:SerializedName("userid")
        val userid : String,
    @field:SerializedName("platform")
        val platform : String

): Parcelable {

    companion object CREATOR : Parcelable.Creator<NewsDetailRequest> {
        override fun createFromParcel(parcel: Parcel): NewsDetailRequest {
            return NewsDetailRequest(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<NewsDetailRequest?> {
            return arrayOfNulls(size)
        }
    }

    fun toJson():String{
        return Gson().toJson(this)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(platform)
    }

}
