/*
 * Holds one feedback submission: a description, the user's location and device details, up to
 * three photos and one video (each with name, date, latitude, longitude and accuracy), and a list
 * of media files. Gson maps each property to the JSON key in its SerializedName annotation. For
 * passing between Android components, writeToParcel writes the 31 strings and then the media list.
 * The nested Creator reads them back in the same order and is published through the static CREATOR
 * field.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * Every property is nullable and defaults to null, so a caller can set any subset by name, for
 * example FeedbackApplicationBody(desc = "text", email = "a@b"), and leave the rest null.
 */
data class FeedbackApplicationBody(
    @SerializedName("desc")
    var desc : String? = null,
    @SerializedName("userlat")
    var userLat : String? = null,
    @SerializedName("userlon")
    var userLon : String? = null,
    @SerializedName("useraccuracy")
    var userAccuracy : String? = null,
    @SerializedName("appversion")
    var appVersion : String? = null,
    @SerializedName("deviceid")
    var deviceId : String? = null,
    @SerializedName("email")
    var email : String? = null,
    @SerializedName("usermodel")
    var userModel : String? = null,
    @SerializedName("username")
    var userName : String? = null,
    @SerializedName("osversion")
    var osVersion : String? = null,
    @SerializedName("usertel")
    var userTel : String? = null,
    @SerializedName("photoname")
    var photoName : String? = null,
    @SerializedName("photodate")
    var photoDate : String? = null,
    @SerializedName("photolat")
    var photoLat : String? = null,
    @SerializedName("photolon")
    var photoLon : String? = null,
    @SerializedName("photoaccuracy")
    var photoAccuracy : String? = null,
    @SerializedName("photoname2")
    var photoName2 : String? = null,
    @SerializedName("photodate2")
    var photoDate2 : String? = null,
    @SerializedName("photolat2")
    var photoLat2 : String? = null,
    @SerializedName("photolon2")
    var photoLon2 : String? = null,
    @SerializedName("photoaccuracy2")
    var photoAccuracy2 : String? = null,
    @SerializedName("photoname3")
    var photoName3 : String? = null,
    @SerializedName("photodate3")
    var photoDate3 : String? = null,
    @SerializedName("photolat3")
    var photoLat3 : String? = null,
    @SerializedName("photolon3")
    var photoLon3 : String? = null,
    @SerializedName("photoaccuracy3")
    var photoAccuracy3 : String? = null,
    @SerializedName("videoname")
    var videoName : String? = null,
    @SerializedName("videodate")
    var videoDate : String? = null,
    @SerializedName("videolat")
    var videoLat : String? = null,
    @SerializedName("videolon")
    var videoLon : String? = null,
    @SerializedName("videoaccuracy")
    var videoAccuracy : String? = null,
    @SerializedName("media")
    var media : ArrayList<File>? = null
) : Parcelable{
    // Zero states that the parceled contents hold no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here is a contract with createFromParcel. A property added or moved must be
    // changed at the same position in both places, or every later value is read into the wrong
    // field. writeString accepts null, so absent strings survive the round trip as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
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
        // 1 marks a present list followed by its size and items, 0 marks a null list
        if(media != null){
            parcel.writeInt(1)
            // The count goes before the items so the reader knows how many readSerializable calls
            // to make. Two files produce 1, 2, file, file.
            parcel.writeInt(media!!.size)
            media?.let {
                for (files in it){
                    // Each File is written through Java serialization, which stores the File
                    // object (its path), not the bytes of the file on disk.
                    parcel.writeSerializable(files)
                }
            }
        }else{
            // A null list writes only the 0 flag and no count, so the reader must not read a size
            // in that case.
            parcel.writeInt(0)
        }
    }

    // Rebuilds an instance from a Parcel produced by writeToParcel. It reads 31 strings, then the
    // media flag, count and files.
    class Creator : Parcelable.Creator<FeedbackApplicationBody>{
        override fun createFromParcel(parcel: Parcel): FeedbackApplicationBody {
            // Reads must follow exactly the order of the writeString calls in writeToParcel.
            val getDesc = parcel.readString()
            val getUserLat = parcel.readString()
            val getUserLont = parcel.readString()
            val getUserAccuracy = parcel.readString()
            val getAppVersion = parcel.readString()
            val getDeviceID = parcel.readString()
            val getEmail = parcel.readString()
            val getUserModel = parcel.readString()
            val getUserName = parcel.readString()
            val getOSVersion = parcel.readString()
            val getUserTel = parcel.readString()
            val getPhotoName = parcel.readString()
            val getPhotoDate = parcel.readString()
            val getPhotoLat = parcel.readString()
            val getPhotoLont = parcel.readString()
            val getPhotoAccuracy = parcel.readString()
            val getPhotoName2 = parcel.readString()
            val getPhotoDate2 = parcel.readString()
            val getPhotoLat2 = parcel.readString()
            val getPhotoLon2 = parcel.readString()
            val getPhotoAccuracy2 = parcel.readString()
            val getPhotoName3 = parcel.readString()
            val getPhotoDate3 = parcel.readString()
            val getPhotoLat3 = parcel.readString()
            val getPhotoLont3 = parcel.readString()
            val getPhotoAccuracy3 = parcel.readString()
            val getVideoName = parcel.readString()
            val getVideoDate = parcel.readString()
            val getVideoLat = parcel.readString()
            val getVideoLon = parcel.readString()
            val getVideoAccuracy = parcel.readString()
            val listFile : ArrayList<File>?
            if(parcel.readInt() != 0) {
                val size = parcel.readInt()
                // A count of 0 yields an empty list rather than null, so an empty list and a
                // missing list stay distinct after the round trip.
                listFile = ArrayList(size)
                for (i in 0 until size) {
                    // The cast matches what writeToParcel wrote, since it only writes File items.
                    listFile.add(parcel.readSerializable() as File)
                }
            }else{
                listFile = null
            }
            // Arguments are positional and must follow the constructor's declaration order. The
            // local names are not checked against the properties, so a swap here would go
            // unnoticed by the compiler.
            return FeedbackApplicationBody(
                getDesc, getUserLat, getUserLont, getUserAccuracy, getAppVersion, getDeviceID, getEmail, getUserModel,
                getUserName, getOSVersion, getUserTel, getPhotoName, getPhotoDate, getPhotoLat, getPhotoLont,
                getPhotoAccuracy, getPhotoName2, getPhotoDate2, getPhotoLat2, getPhotoLon2, getPhotoAccuracy2,
                getPhotoName3, getPhotoDate3, getPhotoLat3, getPhotoLont3, getPhotoAccuracy3, getVideoName,
                getVideoDate, getVideoLat, getVideoLon, getVideoAccuracy, listFile
            )
        }

        /**
         * Supplies an empty array for the Parcel framework when it unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<FeedbackApplicationBody?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android looks for the
         * Creator when it unparcels a Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeedbackApplicationBody> = Creator()
    }
}
