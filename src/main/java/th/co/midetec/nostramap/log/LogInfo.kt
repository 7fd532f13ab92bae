/*
 * Carries the header fields of a Log: two ids, a position as lat/lon doubles, and text fields for
 * errdistance, language, model, OS, app version and IP. Parceling writes ten values in declaration
 * order, two doubles among eight strings. The parcel constructor reads them back in exactly that
 * order, so any new field has to be added at the same position in both.
 */
package th.co.midetec.nostramap.log

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LogInfo(
    @SerializedName("userid") var userid: String = "",
    @SerializedName("deviceid") var deviceid: String = "",
    @SerializedName("lat") var lat: Double = 0.0,
    @SerializedName("lon") var lon: Double = 0.0,
    @SerializedName("errdistance") var errdistance: String = "",
    @SerializedName("lang") var lang: String = "",
    @SerializedName("model") var model: String = "",
    @SerializedName("os") var os: String = "",
    @SerializedName("appver") var appver: String = "",
    @SerializedName("ip") var ip: String = ""
) : Parcelable {
    /**
     * Reads must mirror writeToParcel one for one, since a Parcel carries no field names; swapping
     * two string reads would silently misassign them. Each readString is asserted non-null, so a
     * parcel holding a null string throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(deviceid)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeString(errdistance)
        parcel.writeString(lang)
        parcel.writeString(model)
        parcel.writeString(os)
        parcel.writeString(appver)
        parcel.writeString(ip)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LogInfo> {
        override fun createFromParcel(parcel: Parcel): LogInfo {
            return LogInfo(parcel)
        }

        override fun newArray(size: Int): Array<LogInfo?> {
            return arrayOfNulls(size)
        }
    }
}
