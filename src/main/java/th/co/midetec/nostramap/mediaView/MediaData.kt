/*
 * Carries the photo strings that the viewer hands to Glide, plus the index of the photo to show
 * first. It flattens both into a Parcel so they can travel in an Intent extra or in fragment
 * arguments.
 */
package th.co.midetec.nostramap.mediaView

import android.os.Parcel
import android.os.Parcelable

data class MediaData(val photoList: Array<String>, val currentPic: Int) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel wrote them, the string array first and then
     * the int. Changing the order on one side only would misread the data.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArray()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(photoList)
        parcel.writeInt(currentPic)
    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MediaData
        if (!photoList.contentEquals(other.photoList)) return false
        return currentPic == other.currentPic
    }

    override fun hashCode(): Int {
        return photoList.contentHashCode() * 31 + currentPic
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaData> {
        override fun createFromParcel(parcel: Parcel): MediaData {
            return MediaData(parcel)
        }

        override fun newArray(size: Int): Array<MediaData?> {
            return arrayOfNulls(size)
        }
    }

}
