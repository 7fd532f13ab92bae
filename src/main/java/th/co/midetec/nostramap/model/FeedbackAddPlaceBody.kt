/*
 * Holds the data for a feedback report that proposes adding a place. It covers the reporter and
 * device details, fields for three photos and one video with their capture position and accuracy,
 * and the place's address, category, contacts, hours and dates. Gson maps each property to the key
 * in its SerializedName. The Parcelable half lets the whole object be passed between Android
 * components. writeToParcel and the private Parcel constructor must walk the fields in the same
 * order, because a Parcel carries no field names, and the media and date lists are framed with
 * extra count integers.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * Every property has a default, so FeedbackAddPlaceBody() builds an empty report that callers fill
 * one field at a time. activeDate is a val, but the list it holds can still be changed.
 * isAddLocation has no SerializedName, so Gson uses its field name as the key.
 */
data class FeedbackAddPlaceBody (

        @SerializedName("desc") var desc: String? = null,
        @SerializedName("reportplacename") var reportPlaceName: String? = null,
        @SerializedName("reportplacelat") var reportPlaceLat: String? = null,
        @SerializedName("reportplacelon") var reportPlaceLon: String? = null,
        @SerializedName("reportlocation") var reportLocation: String? = null,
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
        @SerializedName("media") var media: ArrayList<File>? = null,
        @SerializedName("placelocationname") var placeLocationName: String? = null,
        @SerializedName("placeaddress1") var placeAddress1: String? = null,
        @SerializedName("placeaddress2") var placeAddress2: String? = null,
        @SerializedName("placecategory") var placeCategory: String? = null,
        @SerializedName("placetel") var placeTel: String? = null,
        @SerializedName("placeweb") var placeWeb: String? = null,
        @SerializedName("placeemail") var placeEmail: String? = null,
        @SerializedName("placeopen") var placeOpen: String? = null,
        @SerializedName("placeclose") var placeClose: String? = null,
        @SerializedName("placedate") val activeDate: ArrayList<String> = arrayListOf(),

        var isAddLocation: Boolean = false


) : Parcelable {
    // Rebuilds an instance by reading values in the order writeToParcel wrote them: 35 strings,
    // the media block, nine place strings, the date list and the flag. Reading one value out of
    // turn shifts every later value onto the wrong property.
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
            // presence flag, then count and serialized files
            if (parcel.readInt() != 0) {
                // The count is read only when the presence flag is nonzero. A count of zero still
                // yields an empty list rather than null, so null and empty stay distinct across
                // the round trip.
                var count = parcel.readInt()
                val list = ArrayList<File>(count)
                while (count != 0) {
                    // Each entry is read with readSerializable and cast back to File, matching
                    // writeSerializable on the write side. For example, a list of two files
                    // arrives as 1, 2, file, file.
                    list.add(parcel.readSerializable() as File)
                    count--
                }
                list
            } else {
                // A flag of 0 means media was null when written, so no count follows it.
                null
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0
    ) {
    }

    // Writes the fields in exactly the order the private constructor reads them. A new field must
    // be added at the same position in both places, or every later field is misread.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(reportPlaceName)
        parcel.writeString(reportPlaceLat)
        parcel.writeString(reportPlaceLon)
        parcel.writeString(reportLocation)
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
        // media is a mutable property, so Kotlin cannot smart-cast it after the null check, which
        // is why the lines below use !!.
        if (media != null) {
            // Writing presence flag 1 followed by the size lets the reader tell a null list apart
            // from an empty one.
            parcel.writeInt(1)
            parcel.writeInt(media!!.size)
            for (pos in media!!) {
                parcel.writeSerializable(pos)
            }
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeString(placeLocationName)
        parcel.writeString(placeAddress1)
        parcel.writeString(placeAddress2)
        parcel.writeString(placeCategory)
        parcel.writeString(placeTel)
        parcel.writeString(placeWeb)
        parcel.writeString(placeEmail)
        parcel.writeString(placeOpen)
        parcel.writeString(placeClose)
        // An int size followed by each string is the layout createStringArrayList reads back, so
        // the reader gets an equal list. An empty list writes just 0.
        parcel.writeInt(activeDate.size)
        for (pos in activeDate) {
            parcel.writeString(pos)
        }
        // The boolean is stored as the int 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (isAddLocation) 1 else 0)
    }

    // Returns 0 because none of the written values is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
    // when it unparcels this type.
    companion object CREATOR : Parcelable.Creator<FeedbackAddPlaceBody> {
        override fun createFromParcel(parcel: Parcel): FeedbackAddPlaceBody {
            return FeedbackAddPlaceBody(parcel)
        }

        override fun newArray(size: Int): Array<FeedbackAddPlaceBody?> {
            // All slots start as null and are filled when the platform reads an array of these
            // bodies.
            return arrayOfNulls(size)
        }
    }

}
