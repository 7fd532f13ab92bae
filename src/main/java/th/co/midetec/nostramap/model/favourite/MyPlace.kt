/*
 * Holds one saved place as a Realm object keyed by id, with two coordinate pairs, create and
 * modify timestamps, English and Thai Loc records, a sync counter, a highlight flag and a type
 * string. Android components pass it as a Parcel: writeToParcel and CREATOR.createFromParcel must
 * handle fields in the same order. toAddress builds a display address from one language's Loc, and
 * toJson copies the data into TempPlace and TempLoc before Gson turns it into JSON.
 */
package th.co.midetec.nostramap.model.favourite

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * which Realm needs.
 */
open class MyPlace(
        @PrimaryKey
        @SerializedName("id")
        var id: String = "",
        @SerializedName("name")
        var name: String = "",
        @SerializedName("lat")
        var lat: Double = 0.0,
        @SerializedName("lon")
        var lon: Double = 0.0,
        @SerializedName("latroute")
        var latroute: Double = 0.0,
        @SerializedName("lonroute")
        var lonroute: Double = 0.0,
        @SerializedName("createdate")
        var createdate: String = "",
        @SerializedName("modifydate")
        var modifydate: String = "",
        @SerializedName("loc_en")
        var loc_en: Loc? = Loc(),
        @SerializedName("loc_th")
        var loc_th: Loc? = Loc(),
        @SerializedName("syncid")
        var syncID:Long = 0,
        @SerializedName("highlighted")
        var highlighted:Boolean = false,
        @SerializedName("type")
        var type: String = ""): RealmObject(), Parcelable, Serializable  {

    /**
     * This write order is the parcel layout; createFromParcel reads it back in the same sequence.
     * highlighted is stored as 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeDouble(latroute)
        parcel.writeDouble(lonroute)
        parcel.writeString(createdate)
        parcel.writeString(modifydate)
        parcel.writeParcelable(loc_en, flags)
        parcel.writeParcelable(loc_th, flags)
        parcel.writeLong(syncID)
        parcel.writeInt(if(highlighted == true) 1 else 0)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyPlace> {
        /**
         * Reads fields in the write order, and any nonzero int becomes highlighted = true. Both
         * Loc values are read with MyPlace's class loader. A null string in the parcel makes its
         * !! throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): MyPlace {
            return MyPlace(
                    id = parcel.readString()!!,
                    name = parcel.readString()!!,
                    lat = parcel.readDouble(),
                    lon = parcel.readDouble(),
                    latroute = parcel.readDouble(),
                    lonroute = parcel.readDouble(),
                    createdate = parcel.readString()!!,
                    modifydate = parcel.readString()!!,
                    loc_en = parcel.readParcelable(MyPlace::class.java.classLoader),
                    loc_th = parcel.readParcelable(MyPlace::class.java.classLoader),
                    syncID = parcel.readLong(),
                    highlighted = parcel.readInt() != 0,
                    type = parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<MyPlace?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any lang other than "en" uses loc_th. Empty parts are skipped, and a null Loc or a null part
     * throws at its !!.
     */
    fun toAddress(lang: String): String {
        var address = ""
        if(lang == "en"){
            if(loc_en?.road!!.isNotEmpty())
                address += loc_en?.road
            if(loc_en?.tambon!!.isNotEmpty())
                address += ", "+loc_en?.tambon
            if(loc_en?.ampher!!.isNotEmpty())
                address += ", "+loc_en?.ampher
            if(loc_en?.province!!.isNotEmpty())
                address += ", "+loc_en?.province
            if(loc_en?.postcode!!.isNotEmpty())
                address += ", "+loc_en?.postcode
        }else{
            if(loc_th?.road!!.isNotEmpty())
                address += loc_th?.road
            if(loc_th?.tambon!!.isNotEmpty())
                address += ", "+loc_th?.tambon
            if(loc_th?.ampher!!.isNotEmpty())
                address += ", "+loc_th?.ampher
            if(loc_th?.province!!.isNotEmpty())
                address += ", "+loc_th?.province
            if(loc_th?.postcode!!.isNotEmpty())
                address += ", "+loc_th?.postcode
        }
        // Only the first part added has no leading separator, so an empty road leaves one ", " at
        // the start. For example, road "", tambon "A" and province "B" give ", A, B", which
        // becomes "A, B". Only one leading ", " is removed.
        return address.removePrefix(", ")
    }

    fun toJson():String{
        // With this option Gson writes NaN or infinite coordinates instead of throwing an
        // IllegalArgumentException.
        var gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

        // Each Loc field is copied into a new TempLoc, so a null loc_en or loc_th, or any null
        // field in them, throws here before serialization.
        var temp = TempPlace(
                id,
                name,
                lat,
                lon,
                latroute,
                lonroute,
                createdate,
                modifydate,
                TempLoc(
                        loc_en?.id!!,
                        loc_en?.road!!,
                        loc_en?.tambon!!,
                        loc_en?.ampher!!,
                        loc_en?.province!!,
                        loc_en?.postcode!!),
                TempLoc(
                        loc_th?.id!!,
                        loc_th?.road!!,
                        loc_th?.tambon!!,
                        loc_th?.ampher!!,
                        loc_th?.province!!,
                        loc_th?.postcode!!),
                syncID,
                highlighted,
                type
        )
        var json = gson.toJson(temp)
        return json
    }
}
