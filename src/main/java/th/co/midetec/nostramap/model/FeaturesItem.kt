/*
 * Gson-mapped feature pairing a geometry with its attribute, and parcelable. writeToParcel puts a
 * presence flag before each nested object, and CREATOR reads the flags back in the same
 * geometry-then-attribute order.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FeaturesItem(

	@field:SerializedName("geometry")
	val geometry: Geometry? = null,

	@field:SerializedName("attribute")
	val attribute: Attribute? = null
):Parcelable
{
	override fun describeContents() = 0

	override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
		if(geometry!=null) {
			writeInt(1)
			geometry.writeToParcel(dest, 0)
		}else writeInt(0)

		if(attribute!=null) {
			writeInt(1)
			attribute.writeToParcel(dest, 0)
		}else writeInt(0)
	}

	companion object {
		@JvmField
		val CREATOR = object : Parcelable.Creator<FeaturesItem> {
			override fun createFromParcel(source: Parcel) = FeaturesItem(
				if (source.readInt()!=0) parcelizeCreator<Geometry>().createFromParcel(source) else null,
				if (source.readInt()!=0) Attribute.CREATOR.createFromParcel(source) else null
		    )


			override fun newArray(size: Int): Array<FeaturesItem?> = arrayOfNulls(size)
		}
	}
}
