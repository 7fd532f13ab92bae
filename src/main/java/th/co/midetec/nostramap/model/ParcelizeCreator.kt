package th.co.midetec.nostramap.model

import android.os.Parcelable

/**
 * The CREATOR that Parcelize generates for T, which Kotlin source cannot name as T.CREATOR.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> parcelizeCreator(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
