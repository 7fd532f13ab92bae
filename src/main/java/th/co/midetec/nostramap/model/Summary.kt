/*
 * Holds three optional Double totals and an optional Envelope, which Gson reads from JSON, and
 * makes them Parcelable. Each field is written in the order totaldrivetime, envelope, totaltime,
 * totallength, as a 1 flag plus its value, or as a single 0 when null. The Envelope writes its own
 * contents.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Summary(

    @SerializedName("totaldrivetime")
	val totaldrivetime: Double? = null,

    @SerializedName("envelope")
	val envelope: Envelope? = null,

    @SerializedName("totaltime")
	val totaltime: Double? = null,

    @SerializedName("totallength")
	val totallength: Double? = null
) : Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		totaldrivetime?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: run { parcel.writeInt(0) }

        // The Envelope's data sits inline between the drive time and the total time, so
        // Envelope.CREATOR must read all of it before totaltime's flag is read.
        envelope?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run { parcel.writeInt(0) }

        totaltime?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: run { parcel.writeInt(0) }

        totallength?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: run { parcel.writeInt(0) }
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Summary> {
		override fun createFromParcel(parcel: Parcel): Summary {
			// Reads follow the write order; for example, with only totallength set the parcel
			// holds 0, 0, 0, 1, value, so only the last argument is filled.
			return Summary(
                if(parcel.readInt() != 0) parcel.readDouble() else null,
                if(parcel.readInt() != 0) Envelope.CREATOR.createFromParcel(parcel) else null,
                if(parcel.readInt() != 0) parcel.readDouble() else null,
                if(parcel.readInt() != 0) parcel.readDouble() else null
            )
		}

		override fun newArray(size: Int): Array<Summary?> {
			return arrayOfNulls(size)
		}
	}
}
