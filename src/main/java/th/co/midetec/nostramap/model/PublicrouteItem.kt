/*
 * A Parcelable route result holding direction and path lists plus total length and time, all null
 * by default.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PublicrouteItem(
val directions: List<DirectionsTranItem?>? = null,
val paths: List<PathsTranItem?>? = null,
val totallength: Double? = null,
val totalltime: Double? = null
) : Parcelable
