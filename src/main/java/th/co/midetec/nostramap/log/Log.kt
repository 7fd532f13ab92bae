/*
 * Groups one LogInfo header with a list of Logs entries. Gson uses the SerializedName keys for
 * JSON, and Parcel transfer writes the header, then the entry count, then the entries, so the
 * parcel constructor must read in that same order.
 */
package th.co.midetec.nostramap.log

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Log(
    @SerializedName("info") var info: LogInfo = LogInfo(),
    @SerializedName("logs") var logs: List<Logs> = emptyList()
) : Parcelable {
    /**
     * List(count) calls the lambda count times in order, so a count of 2 reads two entries back to
     * back and a count of 0 reads none.
     */
    constructor(parcel: Parcel) : this(
        LogInfo.CREATOR.createFromParcel(parcel),
        List(parcel.readInt()) { Logs.CREATOR.createFromParcel(parcel) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        info.writeToParcel(parcel, 0)
        // Entry count first, then each entry written inline
        parcel.writeInt(logs.size)
        for (item in logs) {
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Log> {
        override fun createFromParcel(parcel: Parcel): Log {
            return Log(parcel)
        }

        override fun newArray(size: Int): Array<Log?> {
            return arrayOfNulls(size)
        }
    }
}
