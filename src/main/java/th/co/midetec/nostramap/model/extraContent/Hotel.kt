/*
 * Holds a hotel's agoda, check-in and check-out strings, facilities, rating, contact details and
 * pictures. It carries them as a Parcelable or builds a JSONObject from them. The parcel layout is
 * fixed by writeToParcel and must be read back in the same order by the Parcel constructor.
 * Nullable facilities and rating each get a leading 0/1 flag, while strings and the string array
 * rely on Parcel's own null handling. toJson skips blank fields, so a consumer sees only keys that
 * have content.
 */
package th.co.midetec.nostramap.model.extraContent

import android.os.Parcel
import th.co.midetec.nostramap.model.parcelizeCreator
import android.os.Parcelable
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.Facilities
import java.util.Arrays

data class Hotel(
        val agoda: String?,
        val checkIn: String?,
        val checkOut: String?,
        val facilities: Array<Facilities>?,
        val email: String?,
        val hotelRating: Double?,
        val website: String?,
        val pictures: Array<String>?,
        val tel: String?) : Parcelable {

    /**
     * Kotlin evaluates these arguments left to right, so each flag is read before the value it
     * guards. For example, a flag of 1 followed by a count of 2 builds the array by reading two
     * Facilities in order.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() != 0) Array(source.readInt()) { parcelizeCreator<Facilities>().createFromParcel(source) } else null,
            source.readString(),
            if (source.readInt() != 0) source.readDouble() else null,
            source.readString(),
            source.createStringArray(),
            source.readString()
    )

    /**
     * Every field takes part in equality, the arrays compared by content. hashCode uses the same
     * fields, so equal hotels hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Hotel

        if (agoda != other.agoda) return false
        if (checkIn != other.checkIn) return false
        if (checkOut != other.checkOut) return false
        if (!Arrays.equals(facilities, other.facilities)) return false
        if (email != other.email) return false
        if (hotelRating != other.hotelRating) return false
        if (website != other.website) return false
        if (!Arrays.equals(pictures, other.pictures)) return false
        if (tel != other.tel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = agoda?.hashCode() ?: 0
        result = 31 * result + (checkIn?.hashCode() ?: 0)
        result = 31 * result + (checkOut?.hashCode() ?: 0)
        // Arrays.hashCode returns 0 for a null array, which matches how the other nullable fields
        // are hashed.
        result = 31 * result + Arrays.hashCode(facilities)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (hotelRating?.hashCode() ?: 0)
        result = 31 * result + (website?.hashCode() ?: 0)
        result = 31 * result + Arrays.hashCode(pictures)
        result = 31 * result + (tel?.hashCode() ?: 0)
        return result
    }

    /**
     * Builds the object one key at a time. A JSONException stops further keys from being added,
     * and the object filled so far is returned.
     */
    fun toJson(): JSONObject{
        val obj = JSONObject()
        try {
            // Both times must be non-blank. They are joined into one HTML string with coloured
            // font labels and a <br> between them.
            if (!checkIn.isNullOrBlank() && !checkOut.isNullOrBlank()){
                obj.put("checkin","<font color=\"green\">เช็คอิน</font> $checkIn<br><font color=\"red\">เช็คเอาท์</font> $checkOut")
            }
            if (!tel.isNullOrBlank()){
                obj.put("tel",tel)
            }
            if (!website.isNullOrBlank()){
                obj.put("website",website)
            }
            if (!email.isNullOrBlank()){
                obj.put("email",email)
            }
            if (!agoda.isNullOrBlank()){
                obj.put("agoda",agoda)
            }

            val pic = JSONArray()
            if (pictures != null) for (i in pictures.indices){
                pic.put(pictures[i])
            }
            // The pictures key is put even when the array is empty, so consumers always find it.
            obj.put("pictures",pic)

            val fc = JSONArray()
            if (facilities != null) for (i in facilities.indices){
                // Each facility is stored as its Gson JSON text, so the array holds strings rather
                // than nested objects.
                fc.put(Gson().toJson(facilities[i]))
            }
            // Unlike pictures, the facilities key is left out entirely when there are none.
            if (fc.length() != 0){
                obj.put("facilities",fc)
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return obj
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(agoda)
        dest.writeString(checkIn)
        dest.writeString(checkOut)
        if (facilities == null) dest.writeInt(0)
        else{
            dest.writeInt(1)
            dest.writeInt(facilities.size)
            facilities.forEach {
                it.writeToParcel(dest,0)
            }
        }
        dest.writeString(email)
        // A 0 marks a null rating; otherwise a 1 precedes the double, matching the constructor's
        // conditional readDouble.
        if (hotelRating == null) dest.writeInt(0)
        else{
            dest.writeInt(1)
            dest.writeDouble(hotelRating)
        }
        dest.writeString(website)
        dest.writeStringArray(pictures)
        dest.writeString(tel)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Hotel> = object : Parcelable.Creator<Hotel> {
            override fun createFromParcel(source: Parcel): Hotel = Hotel(source)
            override fun newArray(size: Int): Array<Hotel?> = arrayOfNulls(size)
        }
    }
}
