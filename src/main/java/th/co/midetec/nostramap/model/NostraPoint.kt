/*
 * Parcelable coordinate pair in which x can be reassigned but y cannot.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NostraPoint( var x:Double = 0.0,  val y:Double = 0.0): Parcelable
