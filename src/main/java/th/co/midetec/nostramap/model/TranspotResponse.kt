/*
 * Carries a weather string and a list of public route items through an Android Parcel, using
 * hand-written write and read code that must stay in step. writeToParcel writes the weather, then
 * a 1/0 flag for the list, its size, and a 1/0 flag before each item. Creator reads the same
 * sequence back, and CREATOR exposes it to the platform.
 */
package th.co.midetec.nostramap.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class TranspotResponse(

	val weather: String? = null,

	val publicroute: List<PublicrouteItem?>? = null
):Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(weather)
		if (publicroute != null) {
			parcel.writeInt(1)
			parcel.writeInt(publicroute.size)
			publicroute.forEach {
				if (it != null) {
					parcel.writeInt(1)
					// The item's bytes follow its flag directly, so the reader must read them at
					// this same point.
					it.writeToParcel(parcel,0)
				} else {
					parcel.writeInt(0)
				}
			}
		} else {
			parcel.writeInt(0)
		}
	}

	class Creator : Parcelable.Creator<TranspotResponse> {
		override fun createFromParcel(`in`: Parcel): TranspotResponse {
			val weather = `in`.readString()
			val checkPubRoute = `in`.readInt()
			var pubRoutes: MutableList<PublicrouteItem?>? = null
			if (checkPubRoute!= 0) {
				val pubRoutesSize = `in`.readInt()
				pubRoutes = mutableListOf()
				// The inclusive range runs pubRoutesSize times, so size 3 gives 1, 2, 3 and size 0
				// gives no passes.
				for (int in 1 .. pubRoutesSize) {
					val checkPubRoute = `in`.readInt()

					val pubRoute: PublicrouteItem? = if (checkPubRoute != 0) parcelizeCreator<PublicrouteItem>().createFromParcel(`in`) else null
					pubRoutes.add(pubRoute)
				}
			}
			return TranspotResponse(weather,pubRoutes)
		}

		override fun newArray(size: Int): Array<TranspotResponse?> {
			return arrayOfNulls(size)
		}

	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<TranspotResponse> = Creator()
	}

}
