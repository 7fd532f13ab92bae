/*
 * Parcelable vertex whose x and y are nullable and null by default.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PathsTranItem(
    val x:Double? = null,
    val y:Double? = null
):Parcelable
