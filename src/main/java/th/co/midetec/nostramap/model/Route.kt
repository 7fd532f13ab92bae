/*
 * Holds a route's list of feature items, which may be null or contain null entries. Gson fills it
 * from the features key, and it is passed between Android components as a Parcelable.
 */
package th.co.midetec.nostramap.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class Route(

	@field:SerializedName("features")
	val features: List<ItemRoute?>? = emptyList()
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each list and element is preceded by a 1/0 presence flag
		if (features != null) {
			parcel.writeInt(1)
			// The count comes after the list flag and before the elements, so createFromParcel
			// knows how many element flags to read; null entries are counted too.
			parcel.writeInt(features.size)
			for (i in features) if (i != null) {
				parcel.writeInt(1)
				i.writeToParcel(parcel, 0)
			} else parcel.writeInt(0)
		} else parcel.writeInt(0)

	}

	override fun describeContents() = 0

	companion object CREATOR : Parcelable.Creator<Route> {
		override fun createFromParcel(parcel: Parcel): Route {
			return Route(parcel.run {
				if (readInt() != 0) {
					val tmpfeatures = mutableListOf<ItemRoute?>()
					var size = parcel.readInt()
					// Counts down the stored size, so a list written with size 0 comes back as an
					// empty list rather than null.
					while (size != 0) {
						if (readInt() != 0)
							// ItemRoute's creator must read exactly the bytes
							// ItemRoute.writeToParcel wrote, or every later read drifts.
							tmpfeatures += (ItemRoute.CREATOR.createFromParcel(parcel))
						else
							tmpfeatures += (null)
						size--
					}
					tmpfeatures
				} else null
			})
		}

		override fun newArray(size: Int): Array<Route?> {
			return arrayOfNulls(size)
		}
	}
}
