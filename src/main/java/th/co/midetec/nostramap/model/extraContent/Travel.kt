/*
 * Holds a travel entry's detail, open, price, contact and picture fields, passes them as a
 * Parcelable, and turns them into a JSONObject. Every field is nullable and is written and read
 * straight through Parcel's string methods in one fixed order. equals and hashCode are written by
 * hand so the pictures array is compared and hashed by content.
 */
package th.co.midetec.nostramap.model.extraContent

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Arrays

data class Travel(val detail: String?,
                  val open: String?,
                  val price: String?,
                  val email: String?,
                  val website: String?,
                  val pictures: Array<String>?,
                  val tel: String?):Parcelable{
    /**
     * Reads in the same order writeToParcel writes: detail, open, price, email, website, pictures,
     * tel. Reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArray(),
            parcel.readString()) {
    }

    /**
     * Each string key appears only when its value is non-blank, while pictures is always present,
     * possibly as an empty array. On a JSONException the partly filled object is returned.
     */
    fun toJson(): JSONObject{
        val objDetail = JSONObject()
        try {
            if (!open.isNullOrBlank()){
                objDetail.put("open",open)
            }
            if (!price.isNullOrBlank()){
                objDetail.put("price",price)
            }
            if (!tel.isNullOrBlank()){
                objDetail.put("tel",tel)
            }
            if (!website.isNullOrBlank()){
                objDetail.put("website",website)
            }
            if (!email.isNullOrBlank()){
                objDetail.put("email",email)
            }
            val pic = JSONArray()
            if (pictures != null) for (i in pictures.indices){
                pic.put(pictures[i])
            }
            objDetail.put("pictures",pic)
            if (!detail.isNullOrBlank()){
                objDetail.put("detail",detail)
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return objDetail
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Travel

        if (detail != other.detail) return false
        if (open != other.open) return false
        if (price != other.price) return false
        if (email != other.email) return false
        if (website != other.website) return false
        // Two null arrays count as equal; otherwise the elements are compared pairwise.
        if (!Arrays.equals(pictures, other.pictures)) return false
        if (tel != other.tel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = detail?.hashCode() ?: 0
        result = 31 * result + (open?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (website?.hashCode() ?: 0)
        // contentHashCode gives equal hashes for arrays with equal contents, which keeps hashCode
        // consistent with Arrays.equals in equals.
        result = 31 * result + (pictures?.contentHashCode() ?: 0)
        result = 31 * result + (tel?.hashCode() ?: 0)
        return result
    }

    /**
     * Strings and the array may be null; Parcel records null itself, so no presence flags are
     * needed here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detail)
        parcel.writeString(open)
        parcel.writeString(price)
        parcel.writeString(email)
        parcel.writeString(website)
        parcel.writeStringArray(pictures)
        parcel.writeString(tel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Travel> {
        override fun createFromParcel(parcel: Parcel): Travel {
            return Travel(parcel)
        }

        override fun newArray(size: Int): Array<Travel?> {
            return arrayOfNulls(size)
        }
    }

}
