/*
 * Holds one feedback report: free text, search and user coordinates, device details, metadata for
 * up to three photos and one video, and a list of media files. Gson maps each property to the JSON
 * key given in its annotation. The data class also carries itself between Android components as a
 * Parcelable. writeToParcel writes the 38 string properties in a fixed order and then the media
 * list behind a presence flag. CREATOR.createFromParcel reads them back in exactly that order, so
 * adding, removing or reordering a property means changing both methods the same way.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.File

/**
 * Every property is a nullable var defaulting to null, except media, which defaults to an empty
 * list. Coordinates, accuracies and dates are all kept as strings, so nothing here parses or
 * checks their format.
 */
data class FeedbackSearchBody(
    @SerializedName("date") var date: String? = null,
    @SerializedName("keyword") var keyword: String? = null,
    @SerializedName("desc") var desc: String? = null,
    @SerializedName("searchlat") var searchLat: String? = null,
    @SerializedName("searchlon") var searchLon: String? = null,
    @SerializedName("searchLocation") var searchLocation: String? = null,
    @SerializedName("searchaccuracy") var searchAccuracy: String? = null,
    @SerializedName("userlat") var userLat: String? = null,
    @SerializedName("userlon") var userLon: String? = null,
    @SerializedName("useraccuracy") var userAccuracy: String? = null,
    @SerializedName("appversion") var appVersion: String? = null,
    @SerializedName("deviceid") var deviceId: String? = null,
    @SerializedName("email") var email: String? = null,
    @SerializedName("usermodel") var userModel: String? = null,
    @SerializedName("username") var userName: String? = null,
    @SerializedName("osversion") var osVersion: String? = null,
    @SerializedName("usertel") var userTel: String? = null,
    @SerializedName("expectedresult") var expectedResult: String? = null,
    @SerializedName("photoname") var photoName: String? = null,
    @SerializedName("photodate") var photoDate: String? = null,
    @SerializedName("photolat") var photoLat: String? = null,
    @SerializedName("photolon") var photoLon: String? = null,
    @SerializedName("photoaccuracy") var photoAccuracy: String? = null,
    @SerializedName("photoname2") var photoName2: String? = null,
    @SerializedName("photodate2") var photoDate2: String? = null,
    @SerializedName("photolat2") var photoLat2: String? = null,
    @SerializedName("photolon2") var photoLon2: String? = null,
    @SerializedName("photoaccuracy2") var photoAccuracy2: String? = null,
    @SerializedName("photoname3") var photoName3: String? = null,
    @SerializedName("photodate3") var photoDate3: String? = null,
    @SerializedName("photolat3") var photoLat3: String? = null,
    @SerializedName("photolon3") var photoLon3: String? = null,
    @SerializedName("photoaccuracy3") var photoAccuracy3: String? = null,
    @SerializedName("videoname") var videoName: String? = null,
    @SerializedName("videodate") var videoDate: String? = null,
    @SerializedName("videolat") var videoLat: String? = null,
    @SerializedName("videolon") var videoLon: String? = null,
    @SerializedName("videoaccuracy") var videoAccuracy: String? = null,
    @SerializedName("media") var media: ArrayList<File>? = ArrayList()
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field on the class, which is where the Android
         * Parcelable mechanism looks for it when rebuilding instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackSearchBody> = object :
            Parcelable.Creator<FeedbackSearchBody> {
            // Parcel reads are positional with no field names, so each readString here must line
            // up with the writeString in the same position in writeToParcel. A single skipped or
            // swapped read shifts every later value and corrupts the media section that follows.
            override fun createFromParcel(source: Parcel): FeedbackSearchBody {
                val date: String? = source.readString()
                val keyword: String? = source.readString()
                val desc: String? = source.readString()
                val searchLat: String? = source.readString()
                val searchLon: String? = source.readString()
                val searchLocation: String? = source.readString()
                val searchAccuracy: String? = source.readString()
                val userLat: String? = source.readString()
                val userLon: String? = source.readString()
                val userAccuracy: String? = source.readString()
                val appVersion: String? = source.readString()
                val deviceId: String? = source.readString()
                val email: String? = source.readString()
                val userModel: String? = source.readString()
                val userName: String? = source.readString()
                val osVersion: String? = source.readString()
                val userTel: String? = source.readString()
                val expectedResult: String? = source.readString()
                val photoName: String? = source.readString()
                val photoDate: String? = source.readString()
                val photoLat: String? = source.readString()
                val photoLon: String? = source.readString()
                val photoAccuracy: String? = source.readString()
                val photoName2: String? = source.readString()
                val photoDate2: String? = source.readString()
                val photoLat2: String? = source.readString()
                val photoLon2: String? = source.readString()
                val photoAccuracy2: String? = source.readString()
                val photoName3: String? = source.readString()
                val photoDate3: String? = source.readString()
                val photoLat3: String? = source.readString()
                val photoLon3: String? = source.readString()
                val photoAccuracy3: String? = source.readString()
                val videoName: String? = source.readString()
                val videoDate: String? = source.readString()
                val videoLat: String? = source.readString()
                val videoLon: String? = source.readString()
                val videoAccuracy: String? = source.readString()
                // Flag written before the list: 0 means the media list was null
                val isMedia = source.readInt()

                // This branch keeps null and empty apart. A null list reads back as null. An empty
                // list was written as 1 then 0, so it reads back as an empty ArrayList.
                val arrayList: ArrayList<File>? = if (isMedia != 0) {
                    val size = source.readInt()
                    // Using the written count as the initial capacity sizes the list once. The
                    // same count also controls the loop, so exactly that many serializable entries
                    // are read.
                    ArrayList<File>(size).apply {
                        repeat(size) {
                            // Each entry is cast back to File, matching the File objects that
                            // writeToParcel serialized one by one.
                            add(source.readSerializable() as File)
                        }
                    }
                } else {
                    null
                }
                // The arguments are positional and follow the primary constructor's declaration
                // order, which here matches the read order. A new property must be inserted at the
                // same place in all three sequences.
                return FeedbackSearchBody(
                    date,
                    keyword,
                    desc,
                    searchLat,
                    searchLon,
                    searchLocation,
                    searchAccuracy,
                    userLat,
                    userLon,
                    userAccuracy,
                    appVersion,
                    deviceId,
                    email,
                    userModel,
                    userName,
                    osVersion,
                    userTel,
                    expectedResult,
                    photoName,
                    photoDate,
                    photoLat,
                    photoLon,
                    photoAccuracy,
                    photoName2,
                    photoDate2,
                    photoLat2,
                    photoLon2,
                    photoAccuracy2,
                    photoName3,
                    photoDate3,
                    photoLat3,
                    photoLon3,
                    photoAccuracy3,
                    videoName,
                    videoDate,
                    videoLat,
                    videoLon,
                    videoAccuracy,
                    arrayList
                )
            }

            // The platform uses this to allocate typed arrays of the class. The slots start as
            // null, which is why the element type is nullable.
            override fun newArray(size: Int): Array<FeedbackSearchBody?> {
                return arrayOfNulls(size)
            }
        }


    }

    // The layout is 38 nullable strings followed by the media section. Parcel.writeString accepts
    // null and readString returns it, so null string properties round-trip without extra flags.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeString(keyword)
        dest.writeString(desc)
        dest.writeString(searchLat)
        dest.writeString(searchLon)
        dest.writeString(searchLocation)
        dest.writeString(searchAccuracy)
        dest.writeString(userLat)
        dest.writeString(userLon)
        dest.writeString(userAccuracy)
        dest.writeString(appVersion)
        dest.writeString(deviceId)
        dest.writeString(email)
        dest.writeString(userModel)
        dest.writeString(userName)
        dest.writeString(osVersion)
        dest.writeString(userTel)
        dest.writeString(expectedResult)
        dest.writeString(photoName)
        dest.writeString(photoDate)
        dest.writeString(photoLat)
        dest.writeString(photoLon)
        dest.writeString(photoAccuracy)
        dest.writeString(photoName2)
        dest.writeString(photoDate2)
        dest.writeString(photoLat2)
        dest.writeString(photoLon2)
        dest.writeString(photoAccuracy2)
        dest.writeString(photoName3)
        dest.writeString(photoDate3)
        dest.writeString(photoLat3)
        dest.writeString(photoLon3)
        dest.writeString(photoAccuracy3)
        dest.writeString(videoName)
        dest.writeString(videoDate)
        dest.writeString(videoLat)
        dest.writeString(videoLon)
        dest.writeString(videoAccuracy)

        // The media section is an int flag, then, only when the list is present, an int size and
        // that many serialized Files. For example, a list of two files is written as 1, 2, file,
        // file, while a null list is written as the single int 0.
        if (media != null) {
            dest.writeInt(1)
            // The size must be written before the items so that createFromParcel knows how many
            // readSerializable calls to make. Without it, the reader could not tell where the list
            // ends.
            dest.writeInt(media!!.size)
            // File implements java.io.Serializable, so writeSerializable stores each entry as a
            // Java-serialized object rather than copying any file contents.
            media!!.forEach { file ->
                dest.writeSerializable(file)
            }
        } else {
            dest.writeInt(0)
        }
    }

    // Returning 0 reports that the parcel holds no file descriptors, since the media section
    // contains serialized File objects rather than open descriptors.
    override fun describeContents(): Int {
        return 0
    }
}
