/*
 * Parcelable path vertex read from the JSON keys "X" and "Y", where either coordinate may be null.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PathsItem(

	@SerializedName("X")
	val X: Double? = null,

	@SerializedName("Y")
	val Y: Double? = null
):Parcelable
