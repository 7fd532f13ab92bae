/*
 * Pairs an optional UpdateMode with a version name and passes them through a Parcel. The mode is
 * written as a 1/0 presence flag followed by the constant's name, then the version string. Creator
 * reads the flag and rebuilds the constant with valueOf only when the flag is nonzero, then reads
 * the version.
 */
package th.co.midetec.nostramap.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class UpdateData(var updateMode: UpdateMode? = null, var newVersionName: String? = ""): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This is copied to a local so that the null check smart-casts, which the mutable property
        // would not allow.
        val updateMode = this.updateMode
        if (updateMode != null) {
            parcel.writeInt(1)
            parcel.writeString(updateMode.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(newVersionName)
    }

    class Creator : Parcelable.Creator<UpdateData> {
        override fun createFromParcel(`in`: Parcel): UpdateData {
            val checkMode = `in`.readInt()
            val mode: UpdateMode?
            mode = if (checkMode != 0) UpdateMode.valueOf(`in`.readString()!!) else null
            val version = `in`.readString()
            return UpdateData(mode, version)
        }

        override fun newArray(size: Int): Array<UpdateData?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateData> = Creator()
    }

}
