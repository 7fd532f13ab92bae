/*
 * Wraps a nullable list of nullable FeaturesItem taken from the JSON key features, and makes it
 * Parcelable. The list is written as a presence flag, then its size, then each item behind its own
 * presence flag. Item contents are written by FeaturesItem.writeToParcel, and createFromParcel
 * rebuilds them with FeaturesItem.CREATOR.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Stop(

	@SerializedName("features")
	val features: List<FeaturesItem?>? = emptyList()
) : Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if(features != null) {
            parcel.writeInt(1)
            // The reader needs the size to know how many flag and item pairs follow; for example,
            // [a, null] writes 1, 2, 1, a's data, 0.
            parcel.writeInt(features.size)
            for (item in features) {
                if(item != null) {
                    parcel.writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Stop> {
		override fun createFromParcel(parcel: Parcel): Stop {
			// a leading 0 marks a null list; null items are kept in place
			val list = if(parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<FeaturesItem?>(size).apply {
                    for (i in 0 until size) {
                        add(if(parcel.readInt() != 0) FeaturesItem.CREATOR.createFromParcel(parcel) else null)
                    }
                }
            } else null
			return Stop(list)
		}

		override fun newArray(size: Int): Array<Stop?> {
			return arrayOfNulls(size)
		}
	}
}
