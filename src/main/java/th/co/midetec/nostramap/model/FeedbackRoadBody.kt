/*
 * Holds one road feedback report as nullable strings: road name and description, road and user
 * coordinates, device and contact details, metadata for three photos and one video, plus a list of
 * media files. The annotations map each property to a lowercase JSON key for Gson. The object can
 * also travel between Android components as a Parcelable: writeToParcel writes the 35 strings in
 * declaration order and then the media list, and the private parcel constructor, reached through
 * CREATOR, reads them back in that same order. Adding, removing or reordering a property means
 * changing both sides identically, or every later value lands in the wrong property.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * Every property defaults to null, so a caller can set only the parts of the report it has, by
 * named arguments or by assigning the vars later.
 */
data class FeedbackRoadBody(
    @SerializedName("roadname")
    var roadName: String? = null,
    @SerializedName("desc")
    var desc: String? = null,

    @SerializedName("roadlat")
    var roadLat: String? = null,
    @SerializedName("roadlon")
    var roadLon: String? = null,
    @SerializedName("roadlocation")
    var roadLocation: String? = null,

    @SerializedName("userlat")
    var userLat: String? = null,
    @SerializedName("userlon")
    var userLon: String? = null,
    @SerializedName("useraccuracy")
    var userAccuracy: String? = null,

    @SerializedName("appversion")
    var appVersion: String? = null,
    @SerializedName("deviceid")
    var deviceId: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("usermodel")
    var userModel: String? = null,
    @SerializedName("username")
    var userName: String? = null,
    @SerializedName("osversion")
    var osVersion: String? = null,
    @SerializedName("usertel")
    var userTel: String? = null,

    @SerializedName("photoname")
    var photoName: String? = null,
    @SerializedName("photodate")
    var photoDate: String? = null,
    @SerializedName("photolat")
    var photoLat: String? = null,
    @SerializedName("photolon")
    var photoLon: String? = null,
    @SerializedName("photoaccuracy")
    var photoAccuracy: String? = null,

    @SerializedName("photoname2")
    var photoName2: String? = null,
    @SerializedName("photodate2")
    var photoDate2: String? = null,
    @SerializedName("photolat2")
    var photoLat2: String? = null,
    @SerializedName("photolon2")
    var photoLon2: String? = null,
    @SerializedName("photoaccuracy2")
    var photoAccuracy2: String? = null,

    @SerializedName("photoname3")
    var photoName3: String? = null,
    @SerializedName("photodate3")
    var photoDate3: String? = null,
    @SerializedName("photolat3")
    var photoLat3: String? = null,
    @SerializedName("photolon3")
    var photoLon3: String? = null,
    @SerializedName("photoaccuracy3")
    var photoAccuracy3: String? = null,

    @SerializedName("videoname")
    var videoName: String? = null,
    @SerializedName("videodate")
    var videoDate: String? = null,
    @SerializedName("videolat")
    var videoLat: String? = null,
    @SerializedName("videolon")
    var videoLon: String? = null,
    @SerializedName("videoaccuracy")
    var videoAccuracy: String? = null,

    @SerializedName("media")
    var media: ArrayList<File>? = null
) : Parcelable {
    // Each readString call must match one writeString in writeToParcel, position for position. A
    // string written as null is read back as null.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // A non-zero flag means a media list follows: its size, then each file serialized
        if (parcel.readInt() != 0) {
            // The size is written only after a non-zero flag, so it is read only here.
            val size = parcel.readInt()
            // The list is created with capacity for exactly the number of files that were written.
            ArrayList<File>(size).apply {
                // Each element comes back through Java serialization and is cast to File, which
                // matches what writeToParcel wrote for each list entry.
                repeat(size) { add(parcel.readSerializable() as File) }
            }
        } else {
            // The zero flag means media was null, so the result stays null. An empty list instead
            // writes flag 1 and size 0 and comes back empty, so null and empty remain distinct
            // after a round trip.
            null
        })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roadName)
        parcel.writeString(desc)
        parcel.writeString(roadLat)
        parcel.writeString(roadLon)
        parcel.writeString(roadLocation)
        parcel.writeString(userLat)
        parcel.writeString(userLon)
        parcel.writeString(userAccuracy)
        parcel.writeString(appVersion)
        parcel.writeString(deviceId)
        parcel.writeString(email)
        parcel.writeString(userModel)
        parcel.writeString(userName)
        parcel.writeString(osVersion)
        parcel.writeString(userTel)
        parcel.writeString(photoName)
        parcel.writeString(photoDate)
        parcel.writeString(photoLat)
        parcel.writeString(photoLon)
        parcel.writeString(photoAccuracy)
        parcel.writeString(photoName2)
        parcel.writeString(photoDate2)
        parcel.writeString(photoLat2)
        parcel.writeString(photoLon2)
        parcel.writeString(photoAccuracy2)
        parcel.writeString(photoName3)
        parcel.writeString(photoDate3)
        parcel.writeString(photoLat3)
        parcel.writeString(photoLon3)
        parcel.writeString(photoAccuracy3)
        parcel.writeString(videoName)
        parcel.writeString(videoDate)
        parcel.writeString(videoLat)
        parcel.writeString(videoLon)
        parcel.writeString(videoAccuracy)
        // Copying the mutable property to a local lets the null check smart-cast it for the size
        // and the loop below.
        val media = this.media
        if (media != null) {
            // The order here is flag 1, then the count, then the files, which is the order the
            // constructor reads them in.
            parcel.writeInt(1)
            parcel.writeInt(media.size)
            for (file in media) {
                // Writing one file at a time, rather than the whole list, is what allows the
                // constructor to rebuild the list element by element.
                parcel.writeSerializable(file)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // This factory is what CREATOR exposes. It delegates to the private parcel constructor so the
    // read order is defined in one place.
    class Creator : Parcelable.Creator<FeedbackRoadBody> {
        override fun createFromParcel(parcel: Parcel): FeedbackRoadBody {
            return FeedbackRoadBody(parcel)
        }

        /**
         * Returns a typed array of the requested length with every slot null, for the framework to
         * fill.
         */
        override fun newArray(size: Int): Array<FeedbackRoadBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field of FeedbackRoadBody itself, which is where
         * Android's Parcelable machinery looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackRoadBody> = Creator()
    }
}
