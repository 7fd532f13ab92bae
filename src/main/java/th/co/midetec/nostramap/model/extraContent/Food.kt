/*
 * Holds a food place's descriptive fields, with facilities, payment methods and pictures as
 * arrays, and moves them through a Parcel or into a JSONObject. writeToParcel and the parcel
 * constructor share one field order, with facilities framed by a presence flag and a count, so the
 * two must change together. equals and hashCode are written out so that arrays compare and hash by
 * content instead of by reference. toJson builds the object that ExtraContent.toJson puts under
 * its food key, skipping empty values.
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

data class Food(
        val detail: String?,
        val facilities: Array<Facilities>?,
        val open: String?,
        val payment: Array<String>?,
        val price: String?,
        val wongnai: String?,
        val email: String?,
        val website: String?,
        val pictures: Array<String>?,
        val tel: String?
) : Parcelable {
        /**
         * Reads fields in the order writeToParcel wrote them. For facilities, a nonzero flag is
         * followed by a count, and then that many elements, each built by the creator that
         * parcelizeCreator returns for Facilities. Two facilities give 1, 2 and two element
         * blocks, while null gives a lone 0 with no count. createStringArray gives back null for
         * an array that writeStringArray wrote as null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                if (parcel.readInt() != 0) Array<Facilities>(parcel.readInt(), { parcelizeCreator<Facilities>().createFromParcel(parcel) }) else null,
                parcel.readString(),
                parcel.createStringArray(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArray(),
                parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(detail)
                if (facilities != null) {
                        parcel.writeInt(1)
                        // count() on an array is its size, and this value is written so that the
                        // reader knows how many elements follow.
                        val length = facilities.count()
                        parcel.writeInt(length)
                        for (i in 0 until length) {
                                facilities[i].writeToParcel(parcel, 0)
                        }
                } else {
                        parcel.writeInt(0)
                }
                parcel.writeString(open)
                // writeStringArray keeps null apart from an empty array, so payment and pictures
                // round-trip with their nullness intact.
                parcel.writeStringArray(payment)
                parcel.writeString(price)
                parcel.writeString(wongnai)
                parcel.writeString(email)
                parcel.writeString(website)
                parcel.writeStringArray(pictures)
                parcel.writeString(tel)
        }

        override fun describeContents(): Int {
                return 0
        }

        companion object CREATOR : Parcelable.Creator<Food> {
                override fun createFromParcel(parcel: Parcel): Food {
                        return Food(parcel)
                }

                override fun newArray(size: Int): Array<Food?> {
                        return arrayOfNulls(size)
                }
        }

        /**
         * A data class compares array properties by reference, so equality is written out by hand
         * so that arrays are compared by content.
         */
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as Food

                if (detail != other.detail) return false
                // The nullable contentEquals treats two null arrays as equal, and a null array as
                // unequal to an empty one.
                if (!facilities.contentEquals(other.facilities)) return false
                if (open != other.open) return false
                if (!payment.contentEquals(other.payment)) return false
                if (price != other.price) return false
                if (wongnai != other.wongnai) return false
                if (email != other.email) return false
                if (website != other.website) return false
                if (!pictures.contentEquals(other.pictures)) return false
                if (tel != other.tel) return false

                return true
        }

        /**
         * Hashes the same fields, arrays by content, which keeps it consistent with equals.
         */
        override fun hashCode(): Int {
                // A null string or null array contributes 0, so a Food with every field null
                // hashes to 0.
                var result = detail?.hashCode() ?: 0
                result = 31 * result + facilities.contentHashCode()
                result = 31 * result + (open?.hashCode() ?: 0)
                result = 31 * result + payment.contentHashCode()
                result = 31 * result + (price?.hashCode() ?: 0)
                result = 31 * result + (wongnai?.hashCode() ?: 0)
                result = 31 * result + (email?.hashCode() ?: 0)
                result = 31 * result + (website?.hashCode() ?: 0)
                result = 31 * result + pictures.contentHashCode()
                result = 31 * result + (tel?.hashCode() ?: 0)
                return result
        }

        /**
         * Null or blank strings are left out. A null pictures, facilities or payment array adds
         * nothing.
         */
        fun toJson():JSONObject {
                val json = JSONObject()
                try {
                        if (!open.isNullOrBlank()) json.put("open",open)
                        if (!price.isNullOrBlank()) json.put("price",price)
                        if (!tel.isNullOrBlank()) json.put("tel",tel)
                        if (!website.isNullOrBlank()) json.put("website",website)
                        if (!email.isNullOrBlank()) json.put("email",email)
                        if (!wongnai.isNullOrBlank()) json.put("wongnai", wongnai)

                        // The pictures key is always put, holding an empty JSONArray when pictures
                        // is null or empty.
                        val pictureArray = JSONArray()
                        pictures?.forEach {
                                pictureArray.put(it)
                        }
                        json.put("pictures",pictureArray)
                        if (!detail.isNullOrBlank()) json.put("detail",detail)
                        val facilityArray = JSONArray()
                        facilities?.forEach {
                                // Gson().toJson returns a String, so each array entry is the JSON
                                // text of a facility held as a string, not a nested object. A new
                                // Gson is created for every element.
                                facilityArray.put(Gson().toJson(it))
                        }
                        // The facilities key appears only when at least one facility was added, so
                        // a null or empty array leaves no key.
                        if( facilityArray.length() != 0 ){
                                json.put("facilities",facilityArray)
                        }
                        val paymentArray = JSONArray()
                        payment?.forEach {
                                paymentArray.put(it)
                        }
                        // The payment key follows the same rule, and is left out when payment is
                        // null or empty.
                        if( paymentArray.length() != 0 ) json.put("payment",paymentArray)
                }
                catch (e: JSONException) {
                        // On failure, the returned object keeps whatever keys were put before the
                        // exception.
                        e.printStackTrace()
                }
                return json
        }
}
