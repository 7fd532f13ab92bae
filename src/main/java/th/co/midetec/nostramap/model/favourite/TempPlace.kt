/*
 * A Parcelable place record holding coordinates, a second route coordinate and optional English
 * and Thai address parts, which can be turned into a MyPlace, a JSON string or an IdenResult. The
 * Parcel constructor and writeToParcel must keep the same field order, and each nullable location
 * is preceded by an int presence flag. toAddress picks one language's address parts and joins the
 * non-empty ones. Most conversions dereference both locations with !!, so they throw if either is
 * null.
 */
package th.co.midetec.nostramap.model.favourite

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

import io.realm.annotations.PrimaryKey

import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.NostraPoint

/**
 * Gson uses the SerializedName keys; highlighted and timeDate have none, so Gson keys them by
 * their field names.
 */
data class TempPlace(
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
    var loc_en: TempLoc? = TempLoc(),
    @SerializedName("loc_th")
    var loc_th: TempLoc? = TempLoc(),
    @SerializedName("syncid")
    var syncID: Long = 0,
    var highlighted: Boolean = false,
    @SerializedName("type")
    var type: String = "",
    var timeDate: Long = 0,

) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them. Each string uses !!, so a null
     * string in the parcel throws. A nonzero flag int before each location means a TempLoc
     * follows; zero gives null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() != 0)
        TempLoc.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0)
        TempLoc.createFromParcel(parcel) else null,
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readLong()

    ) {}

    /**
     * Any change to this order must be made in the Parcel constructor too, or every later field is
     * read from the wrong bytes.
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

        // Writes 1 and then the location's own data, or only 0 when null, so the reader knows
        // whether to call TempLoc.createFromParcel.
        loc_en?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
           parcel.writeInt(0)
        }

        loc_th?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeLong(syncID)
        // The Boolean travels as an int, 1 or 0, matching the readInt() != 0 check on read.
        parcel.writeInt(if (highlighted) 1 else 0)
        parcel.writeString(type)
        parcel.writeLong(timeDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the exact string "en" gets the English label; any other value, including "EN", gets the
     * Thai one.
     */
    fun getHomeName(lang: String): String {
        return if (lang == "en") {
            "Home"
        } else {
            "บ้าน"
        }
    }

    fun getWorkName(lang: String): String {
        return if (lang == "en") {
            "Work"
        } else {
            "ที่ทำงาน"
        }
    }

    /**
     * Throws if the chosen location or any of its parts is null. Each non-empty part is appended
     * with a trailing ", ". For example, road "Rama 4", an empty tambon, ampher "Khlong Toei",
     * province "Bangkok" and an empty postcode give "Rama 4, Khlong Toei, Bangkok, ", which is
     * trimmed below.
     */
    fun toAddress(lang: String): String {
        var addr = ""
        if (lang == "en") {
            if (loc_en?.road!!.isNotEmpty()) {
                addr += "${loc_en?.road}, "
            }
            if (loc_en?.tambon!!.isNotEmpty()) {
                addr += "${loc_en?.tambon}, "
            }

            if (loc_en?.ampher!!.isNotEmpty()) {
                addr += "${loc_en?.ampher}, "
            }

            if (loc_en?.province!!.isNotEmpty()) {
                addr += "${loc_en?.province}, "

            }

            if (loc_en?.postcode!!.isNotEmpty()) {
                addr += "${loc_en?.postcode}"
            }


        } else {
            if (loc_th?.road!!.isNotEmpty()) {
                addr += "${loc_th?.road}, "
            }

            if (loc_th?.tambon!!.isNotEmpty()) {
                addr += "${loc_th?.tambon}, "
            }

            if (loc_th?.ampher!!.isNotEmpty()) {
                addr += "${loc_th?.ampher}, "
            }

            if (loc_th?.province!!.isNotEmpty()) {
                addr += "${loc_th?.province}, "
            }

            if (loc_th?.postcode!!.isNotEmpty()) {
                addr += "${loc_th?.postcode}"
            }

        }
        // Strips at most one trailing ", ". It is left when a postcode ends the string, and all
        // parts empty gives "".
        return addr.removeSuffix(", ")
    }

    /**
     * Copies the fields into MyPlace with Loc copies of both locations. timeDate is not passed on,
     * and a null location throws.
     */
    fun toMyPlace(): MyPlace {
        return MyPlace(
            id = id,
            name = name,
            lat = lat,
            lon = lon,
            latroute = latroute,
            lonroute = lonroute,
            createdate = createdate,
            modifydate = modifydate,
            loc_en = Loc(
                id = loc_en!!.id,
                road = loc_en!!.road,
                tambon = loc_en!!.tambon,
                ampher = loc_en!!.ampher,
                province = loc_en!!.province,
                postcode = loc_en!!.postcode
            ),
            loc_th = Loc(
                id = loc_th!!.id,
                road = loc_th!!.road,
                tambon = loc_th!!.tambon,
                ampher = loc_th!!.ampher,
                province = loc_th!!.province,
                postcode = loc_th!!.postcode
            ),
            syncID = syncID,
            highlighted = highlighted,
            type = type
        )

    }

    /**
     * serializeSpecialFloatingPointValues lets NaN or infinite coordinates be written instead of
     * making Gson throw.
     */
    fun toJson(): String {
        val gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create()

        // The copy leaves timeDate at its default of 0, so the JSON always carries 0 for it.
        // Building it throws if either location or any of its parts is null.
        val place = TempPlace(
            id = id,
            name = name,
            lat = lat,
            lon = lon,
            latroute = latroute,
            lonroute = lonroute,
            createdate = createdate,
            modifydate = modifydate,
            loc_en = TempLoc(
                id = loc_en?.id!!,
                road = loc_en?.road!!,
                tambon = loc_en?.tambon!!,
                ampher = loc_en?.ampher!!,
                province = loc_en?.province!!,
                postcode = loc_en?.postcode!!
            ),
            loc_th = TempLoc(
                id = loc_th?.id!!,
                road = loc_th?.road!!,
                tambon = loc_th?.tambon!!,
                ampher = loc_th?.ampher!!,
                province = loc_th?.province!!,
                postcode = loc_th?.postcode!!
            ),
            syncID = syncID,
            highlighted = highlighted,
            type = type
        )

        return gson.toJson(place)
    }

    /**
     * Missing locations or parts become empty strings instead of throwing.
     */
    fun toIdenResult(): IdenResult {
        var province_en = loc_en?.province ?: ""
        var province_th = loc_th?.province ?: ""
        var district_en =  loc_en?.ampher ?: ""
        var district_th = loc_th?.ampher ?: ""
        var subdistrict_en = loc_en?.tambon ?: ""
        var subdistrict_th = loc_th?.tambon ?: ""
        var street_en = loc_en?.road ?: ""
        var street_th = loc_th?.road ?: ""
        var centroid = doubleArrayOf(lat,lon)
        // The order differs from centroid: longitude first here, and the NostraPoint below gets
        // lonroute then latroute.
        var polydata = doubleArrayOf(lonroute, latroute)
        var polymain = name
        // Thai postcode wins whenever it is non-null, even if empty, and English is used only when
        // the Thai value is null.
        var postcode = loc_th?.postcode ?: loc_en?.postcode ?: ""
        return IdenResult(
            province_en,
            province_th,
            district_en,
            district_th,
            subdistrict_en,
            subdistrict_th,
            street_en,
            street_th,
            "",
            "",
            "",
            0.0,
            "",
            centroid[0],
            centroid[1],
            arrayOf<NostraPoint>(NostraPoint(polydata[0], polydata[1])),
            polymain,
            polymain,
            "",
            postcode,
            ""
        )
    }

    /**
     * Parcelable requires this CREATOR; createFromParcel delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<TempPlace> {
        override fun createFromParcel(parcel: Parcel): TempPlace {
            return TempPlace(parcel)
        }

        /**
         * Returns an array of the given size filled with nulls.
         */
        override fun newArray(size: Int): Array<TempPlace?> {
            return arrayOfNulls(size)
        }


    }
}
