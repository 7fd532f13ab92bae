/*
 * Gson-mapped directions feature holding an attribute, a compressed geometry string and a point,
 * and parcelable. Nested objects are flagged with an int before their bodies, while the string is
 * written on its own. CREATOR reads these back in the order attribute, string, point.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeaturesItemDirections(

	@field:SerializedName("attribute")
	val attribute: AttributeDirections? = null,

	@field:SerializedName("compressedgeometry")
	val compressedgeometry: String? = null,

	@field:SerializedName("point")
	val point: Geometry? = null
):Parcelable {
	override fun describeContents() = 0
	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
		if(attribute!=null) {
			writeInt(1)
			attribute.writeToParcel(dest, 0)
		}else writeInt(0)

		// writeString accepts null directly, so this field needs no presence flag. readString in
		// CREATOR reads it between the two flagged objects.
		writeString(compressedgeometry)

		if(point!=null) {
			writeInt(1)
			point.writeToParcel(dest, 0)
		}else writeInt(0)



	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<FeaturesItemDirections> {
			override fun createFromParcel(source: Parcel) = FeaturesItemDirections(
				if (source.readInt()!=0) AttributeDirections.CREATOR.createFromParcel(source) else null,
				source.readString(),
				if (source.readInt()!=0) parcelizeCreator<Geometry>().createFromParcel(source) else null
		    )

			override fun newArray(size: Int): Array<FeaturesItemDirections?> = arrayOfNulls(size)
		}
	}
}
