/*
 * Wraps a single Log under the "log" key, so toJson yields {"log":{"info":{...},"logs":[...]}}.
 * Parceling simply delegates to the wrapped Log.
 */
package th.co.midetec.nostramap.log

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class LogRequest(
    @SerializedName("log") var log: Log = Log()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        Log.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        log.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toJson(): String {
        // A new Gson is built on each call, and it serializes the nested LogInfo and Logs through
        // their SerializedName keys.
        val gson = Gson()
        return gson.toJson(this)
    }

    companion object CREATOR : Parcelable.Creator<LogRequest> {
        override fun createFromParcel(parcel: Parcel): LogRequest {
            return LogRequest(parcel)
        }

        override fun newArray(size: Int): Array<LogRequest?> {
            return arrayOfNulls(size)
        }
    }
}
