/*
 * Describes one location sample with direction, position, speed, fix state, accuracy, altitude and
 * a track date string. It can be passed as a Parcelable or turned into JSON, where Gson uses the
 * SerializedName keys.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ProbeData(
    @SerializedName("Direction") val direction: Double,
    @SerializedName("Lat") val lat: Double,
    @SerializedName("Lon") val lon: Double,
    @SerializedName("Speed") val speed: Double,
    @SerializedName("GpsFixed") val gpsFixed: Boolean,
    @SerializedName("Accuracy") val accuracy: Int,
    @SerializedName("alt") val alt: Int,
    @SerializedName("TrackDate") val trackDate: String

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(direction)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeDouble(speed)
        // gpsFixed is stored as an int, 1 for true and 0 for false, and createFromParcel treats
        // any nonzero value as true.
        parcel.writeInt(if (gpsFixed) 1 else 0)
        parcel.writeInt(accuracy)
        parcel.writeInt(alt)
        parcel.writeString(trackDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toJson():String{
        // Each call builds a new Gson instance and writes every field under its SerializedName
        // key, such as Lat and TrackDate.
        return Gson().toJson(this)
    }

    companion object CREATOR : Parcelable.Creator<ProbeData> {
        override fun createFromParcel(parcel: Parcel): ProbeData {
            // Arguments are read in exactly the order writeToParcel wrote them. trackDate was
            // written from a non-null String, so the read is asserted non-null.
            return ProbeData(
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readInt()!= 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ProbeData?> {
            return arrayOfNulls(size)
        }
    }
}
