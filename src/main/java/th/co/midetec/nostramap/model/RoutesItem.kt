/*
 * Holds one route result: its Route, a list of direction items, a Stop and the hastollroad text,
 * parsed by Gson and passed as a Parcelable. A parcel is read in sequence, so writeToParcel and
 * createFromParcel must handle the fields in the same order: route, directions, stop, then
 * hastollroad. Each nested value sits behind a presence flag.
 */
package th.co.midetec.nostramap.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@SuppressLint("ParcelCreator")
data class RoutesItem(

	@field:SerializedName("route")
	val route: Route? = null,

	@field:SerializedName("directions")
	val directions: List<DirectionsItem?>? = emptyList(),

	@field:SerializedName("stop")
	val stop: Stop? = null,

	@field:SerializedName("hastollroad")
	val hastollroad: String? = null
) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Each nullable value is preceded by a 1/0 presence flag
		if (route!=null){
			parcel.writeInt(1)
			route.writeToParcel(parcel, 0)
		}else parcel.writeInt(0)
		if (directions != null) {
			parcel.writeInt(1)
			parcel.writeInt(directions.size)
			for (i in directions) if (i != null) {
				parcel.writeInt(1)
				i.writeToParcel(parcel, 0)
			} else parcel.writeInt(0)
		} else parcel.writeInt(0)
		if (stop!=null) {
			parcel.writeInt(1)
			stop.writeToParcel(parcel, 0)
		} else parcel.writeInt(0)
		// hastollroad needs no presence flag, because writeString and readString carry null
		// themselves.
		parcel.writeString(hastollroad)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<RoutesItem> {
		override fun createFromParcel(parcel: Parcel): RoutesItem {
			return parcel.run {
				// Nested objects are rebuilt by their own creators, which must consume exactly the
				// bytes their writeToParcel produced.
				val tmproute = if(readInt()!=0) Route.createFromParcel(parcel) else null
				val tmpdirections = if(parcel.readInt()!=0){
					val tmpdirections = mutableListOf<DirectionsItem?>()
					var size = parcel.readInt()
					while(size!=0){
						if (readInt()!=0)
							tmpdirections+=(DirectionsItem.createFromParcel(parcel))
						else
							tmpdirections+=(null)
						size--
					}
					tmpdirections
				}else null
				val tmpstop = if(readInt()!=0) Stop.createFromParcel(parcel) else null
				RoutesItem(
					tmproute,
					tmpdirections,
					tmpstop,
					readString()
				)
			}
		}

		override fun newArray(size: Int): Array<RoutesItem?> {
			return arrayOfNulls(size)
		}
	}
}
