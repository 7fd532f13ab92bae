/*
 * Gson-mapped bounding box, with optional corner coordinates and a spatial reference, that can
 * also be passed through an Android Parcel. Each nullable field is written as an int flag followed
 * by its value, and CREATOR reads the fields back in the same order.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Envelope(

	@field:SerializedName("ymin")
	val ymin: Double? = null,

	@field:SerializedName("xmin")
	val xmin: Double? = null,

	@field:SerializedName("ymax")
	val ymax: Double? = null,

	@field:SerializedName("xmax")
	val xmax: Double? = null,

	@field:SerializedName("spatialreference")
	val spatialreference: Spatialreference? = null
) : Parcelable {
	override fun describeContents() = 0

	/**
	 * Field order here must match CREATOR exactly. For example, with only ymin=5.0 set, the parcel
	 * holds 1, 5.0, then 0, 0, 0, 0.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
		if (ymin != null) {
			writeInt(1)
			writeDouble(ymin)
		} else
			writeInt(0)

		if (xmin != null) {
			writeInt(1)
			writeDouble(xmin)
		} else
			writeInt(0)

		if (ymax != null) {
			writeInt(1)
			writeDouble(ymax)
		} else
			writeInt(0)

		if (xmax != null) {
			writeInt(1)
			writeDouble(xmax)
		} else
			writeInt(0)

		if (spatialreference != null) {
			writeInt(1)
			spatialreference.writeToParcel(dest, 0)
		} else
			writeInt(0)

	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<Envelope> {
			// A flag of 0 means the value was absent, so no double or object is read for that
			// slot.
			override fun createFromParcel(source: Parcel) = Envelope(
				if (source.readInt() != 0) source.readDouble() else null,
				if (source.readInt() != 0) source.readDouble() else null,
				if (source.readInt() != 0) source.readDouble() else null,
				if (source.readInt() != 0) source.readDouble() else null,
				if (source.readInt() != 0) Spatialreference.CREATOR.createFromParcel(source) else null
			)

			override fun newArray(size: Int): Array<Envelope?> = arrayOfNulls(size)
		}
	}
}
