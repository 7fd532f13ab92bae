/*
 * Carries an optional x/y coordinate pair through Android parcels. writeToParcel emits x and then
 * y, each as a flag followed by a double when the value is present, and CREATOR.createFromParcel
 * reads them back in that order.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

data class Point(
        val x: Double? = null,
        val y: Double? = null
): Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Nullable doubles are written as a presence flag followed by the value
                val x = x
                if (x != null) {
                        parcel.writeInt(1)
                        parcel.writeDouble(x)
                } else {
                        parcel.writeInt(0)
                }
                val y = y
                if (y != null) {
                        parcel.writeInt(1)
                        parcel.writeDouble(y)
                } else {
                        parcel.writeInt(0)
                }
        }

        /**
         * No file descriptors are written, so the contents flags are 0.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Point> {
                override fun createFromParcel(parcel: Parcel): Point {
                        // Each flag decides whether a double follows, so Point(null, 2.5) is
                        // written as 0, 1, 2.5 and read back as x null, y 2.5.
                        return Point(
                                if (parcel.readInt() != 0) parcel.readDouble() else null,
                                if (parcel.readInt() != 0) parcel.readDouble() else null)
                }

                override fun newArray(size: Int): Array<Point?> {
                        return arrayOfNulls(size)
                }
        }
}
