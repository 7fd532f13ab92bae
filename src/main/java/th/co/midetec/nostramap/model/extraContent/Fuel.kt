/*
 * Holds a list of FuelResponse entries together with email, tel, website and picture strings. It
 * passes them between components as a Parcelable, or turns them into a JSON string with Gson.
 * writeToParcel and the Parcel constructor must agree field by field: first a presence flag and a
 * count for the list, then three strings, then a string array. equals and hashCode are written by
 * hand so that the pictures array is compared by content rather than by reference.
 */
package th.co.midetec.nostramap.model.extraContent

import android.os.Parcel
import th.co.midetec.nostramap.model.parcelizeCreator
import android.os.Parcelable
import com.google.gson.Gson
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.FuelResponse
import java.util.Arrays

data class Fuel(
        val fuel: ArrayList<FuelResponse>?,
        val email: String?,
        val tel: String?,
        val website: String?,
        val pictures: Array<String>?) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. A flag of 0 gives a null list,
     * so an empty list and a null list stay distinct after a round trip.
     */
    constructor(source: Parcel) : this(
            // A non-zero flag is followed by the item count and the items
            source.readInt().takeIf { it != 0 }?.let {
                val count = source.readInt()
                ArrayList<FuelResponse>(count).apply {
                    repeat(count) {
                        add(parcelizeCreator<FuelResponse>().createFromParcel(source))
                    }
                }
            },
            source.readString(),
            source.readString(),
            source.readString(),
            source.createStringArray())

    /**
     * Serializes every property, including the nested list, with a new Gson instance on each call.
     */
    fun toJson():String{
        return Gson().toJson(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Fuel

        if (fuel != other.fuel) return false
        if (email != other.email) return false
        if (tel != other.tel) return false
        if (website != other.website) return false
        // Arrays.equals treats two null arrays as equal and otherwise compares the arrays element
        // by element.
        if (!Arrays.equals(pictures, other.pictures)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fuel?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (tel?.hashCode() ?: 0)
        result = 31 * result + (website?.hashCode() ?: 0)
        result = 31 * result + (pictures?.contentHashCode() ?: 0)
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writing 1 and then the size lets the reader presize its ArrayList. Each item then
        // appends its own fields in turn, in list order.
        if(fuel == null) dest.writeInt(0)
        else{
            dest.writeInt(1)
            dest.writeInt(fuel.size)
            fuel.forEach {
                it.writeToParcel(dest, 0)
            }
        }
        dest.writeString(email)
        dest.writeString(tel)
        dest.writeString(website)
        dest.writeStringArray(pictures)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Fuel> = object : Parcelable.Creator<Fuel> {
            override fun createFromParcel(source: Parcel): Fuel = Fuel(source)
            override fun newArray(size: Int): Array<Fuel?> = arrayOfNulls(size)
        }
    }
}
