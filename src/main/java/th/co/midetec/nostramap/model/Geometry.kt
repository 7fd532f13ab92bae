/*
 * Nullable x/y coordinate pair that Gson fills from JSON, and that @Parcelize lets Android pass as
 * a Parcelable.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Suppress("unused")
@Parcelize
data class Geometry (

        @SerializedName("x")
        val x: Double? = null,

        @SerializedName("y")
        val y: Double? = null
): Parcelable
