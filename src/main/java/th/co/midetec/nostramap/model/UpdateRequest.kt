/*
 * Bundles a vehicle id, a site id and probe data for an update request, and can serialise it two
 * ways. toJson uses Gson with the capitalised keys. The Parcelable path writes vehId, siteId, the
 * list size and then each ProbeData in order. Creator reads that same order back, rebuilding each
 * entry with ProbeData.CREATOR.
 */
package th.co.midetec.nostramap.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class UpdateRequest (
    @SerializedName("VehId") val vehId: String,
    @SerializedName("SiteId") val siteId: Int,
    @SerializedName("ProbeDatas") val probeData: List<ProbeData>
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vehId)
        parcel.writeInt(siteId)
        parcel.writeInt(probeData.size)
        probeData.forEach {
            it.writeToParcel(parcel,0)
        }

    }

    class Creator : Parcelable.Creator<UpdateRequest> {
        override fun createFromParcel(`in`: Parcel): UpdateRequest {
            // The !! throws if the parcel holds null here, because vehId cannot be null.
            val vehId = `in`.readString()!!
            val siteId = `in`.readInt()
            val size = `in`.readInt()
            val probeData = mutableListOf<ProbeData>()
            // This runs size times, and a size of 0 gives an empty list.
            for (i in 1 .. size) {
                probeData.add(ProbeData.CREATOR.createFromParcel(`in`))
            }
            return UpdateRequest(vehId, siteId, probeData)
        }

        override fun newArray(size: Int): Array<UpdateRequest?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateRequest> = Creator()
    }

    /**
     * A new Gson is made on each call, and keys come from the annotations, so vehId is written as
     * VehId.
     */
    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
