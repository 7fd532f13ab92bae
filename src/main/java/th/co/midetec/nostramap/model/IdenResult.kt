/*
 * Holds one identified map place as decoded by Gson from keys such as Name_L and AdminLevel1_E,
 * and turns it into saved-place records. fromNtResult builds an instance from a query library
 * result and a map point. toMyPlace and toTempPlace give each record a fresh random id, one
 * created-and-updated timestamp, and English and local address objects. The class also moves
 * between Android components as a Parcelable, where the parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and as a Serializable.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import com.esri.arcgisruntime.geometry.Point
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import th.co.midetec.nostramap.model.favourite.Loc
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.favourite.TempLoc
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.bridavio.query.poi.NTIdentifyResult

/**
 * lat, lon and mapKey carry no SerializedName, so Gson matches them by their own names. Because
 * latLonRoute1 is an Array, the generated equals and hashCode compare it by reference rather than
 * by content.
 */
data class IdenResult (
        @SerializedName("AdminLevel1_E")
        var  adminLevel1_E: String = "",
        @SerializedName("AdminLevel1_L")
        var adminLevel1_L: String = "",
        @SerializedName("AdminLevel2_E")
        var  adminLevel2_E: String = "",
        @SerializedName("AdminLevel2_L")
        var  adminLevel2_L: String = "",
        @SerializedName("AdminLevel3_E")
        var  adminLevel3_E: String = "",
        @SerializedName("AdminLevel3_L")
        var  adminLevel3_L: String = "",
        @SerializedName("AdminLevel4_E")
        var adminLevel4_E: String = "",
        @SerializedName("AdminLevel4_L")
        var  adminLevel4_L: String = "",
        @SerializedName("Branch_E")
        var  branch_E: String = "",
        @SerializedName("Branch_L")
        var  branch_L: String = "",
        @SerializedName("Catcode")
        var  catCode: String = "",
        @SerializedName("Distance")
        var  distance: Double = 0.0,
        @SerializedName("HouseNo")
        var  houseNo: String = "",
        var  lat: Double = 0.0,
        var lon: Double = 0.0,
        @SerializedName("LatLon_Route1")
        var  latLonRoute1: Array<NostraPoint> = emptyArray(),
        @SerializedName("Name_E")
        var  name_E: String = "",
        @SerializedName("Name_L")
        var  name_L: String = "",
        @SerializedName("NostraId")
        var nostraId: String = "",
        @SerializedName("PostCode")
        var  postCode: String = "",
        @SerializedName("Telephone")
        var  telephone: String = "",
        @SerializedName("LatLon")
        var  latlon: String = "",

        var mapKey : String = ""
) : Parcelable, Serializable {

    // Naming the companion CREATOR gives the Android Parcelable framework and Java callers a
    // static IdenResult.CREATOR field.
    companion object CREATOR : Parcelable.Creator<IdenResult> {
        override fun createFromParcel(parcel: Parcel): IdenResult {
            return IdenResult(parcel)
        }

        /**
         * Android fills the returned slots itself; a size of 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<IdenResult?> {
            return arrayOfNulls(size)
        }
    }

    // The new UUID is shared by the place and both Loc objects, so the three records link through
    // one id; each call makes a different UUID.
    fun toMyPlace(type: String): MyPlace{
        // No Locale is passed, so the formatted text follows the device default locale; both
        // timestamp arguments below get this single string.
        val dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
        val calendar = Calendar.getInstance()
        val dateTime = dateFormat.format(calendar.time)
        val uuid = UUID.randomUUID().toString()
        // Types home and work get the fixed names Home and Work; any other type, including an
        // unknown one, keeps the local-language name_L.
        val name = when(type){
            "home"->{
                "Home"
            }
            "work"->{
                "Work"
            }
            else->{
                name_L
            }
        }

        // The first route point, when present, supplies the second latitude and longitude passed
        // on. For a route starting at x=100.5, y=13.7 and lat 13.0, _lat is 13.7 and _lon is
        // 100.5, while an empty route copies lat and lon.
        val _lat = if(latLonRoute1.isNotEmpty()) latLonRoute1[0].y else lat
        val _lon = if(latLonRoute1.isNotEmpty()) latLonRoute1[0].x else lon


        // Arguments go by position: raw lat and lon, the route-adjusted pair, the same timestamp
        // twice, then the English address and the local one, each from level 4 down to level 1
        // plus the postcode, then 0L, false and the type.
        return MyPlace(uuid
                , name //NAME
                , lat
                , lon
                , _lat
                , _lon
                , dateTime
                , dateTime
                , Loc(uuid,adminLevel4_E,adminLevel3_E,adminLevel2_E,adminLevel1_E,postCode)
                , Loc(uuid,adminLevel4_L,adminLevel3_L,adminLevel2_L,adminLevel1_L,postCode)
                , 0L
                ,false
                ,type)
    }

    // Mirrors toMyPlace with TempPlace and TempLoc, differing only in how a name is chosen when
    // the type is neither home nor work.
    fun toTempPlace(type: String): TempPlace{
        val dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
        val calendar = Calendar.getInstance()
        val dateTime = dateFormat.format(calendar.time)
        val uuid = UUID.randomUUID().toString()
        val name = when(type){
            "home"->{
                "Home"
            }
            "work"->{
                "Work"
            }
            else->{
                // Only a device whose default language code is th gets name_L; every other
                // language gets name_E, which stays empty when no English name was set.
                if(Locale.getDefault().language=="th"){
                    name_L
                }else{
                    name_E
                }
            }
        }

        val _lat = if(latLonRoute1.isNotEmpty()) latLonRoute1[0].y else lat
        val _lon = if(latLonRoute1.isNotEmpty()) latLonRoute1[0].x else lon

        return TempPlace(uuid
                , name //NAME
                , lat
                , lon
                , _lat
                , _lon
                , dateTime
                , dateTime
                , TempLoc(uuid,adminLevel4_E,adminLevel3_E,adminLevel2_E,adminLevel1_E,postCode)
                , TempLoc(uuid,adminLevel4_L,adminLevel3_L,adminLevel2_L,adminLevel1_L,postCode)
                , 0L
                ,false
                ,type)
    }

    // Copies distance from this instance, not from result. latlon and mapKey keep their empty
    // defaults and the route is empty, so toMyPlace and toTempPlace fall back to point. A null
    // name, category or house number becomes "".
    fun fromNtResult(result: NTIdentifyResult, point : Point): IdenResult{
        return result.run {
            // Positional arguments follow the constructor order, so point.y fills lat and point.x
            // fills lon.
            IdenResult(
                this.adminLevel1?.englishName ?: "",
                this.adminLevel1?.localName ?: "",

                this.adminLevel2?.englishName ?: "",
                this.adminLevel2?.localName ?: "",

                this.adminLevel3?.englishName ?: "",
                this.adminLevel3?.localName ?: "",

                this.adminLevel4?.englishName ?: "",
                this.adminLevel4?.localName ?: "",

                this.branch?.englishName ?: "",
                this.branch?.localName ?: "",

                this.categoryCode ?: "",
                this@IdenResult.distance,

                this.houseNumber ?: "",
                point.y, point.x, emptyArray(),

                this.englishName,
                this.localName,
                this.nostraId,
                this.postcode,
                this.telephoneNumber
            )
        }
    }


    // Reads fields in the exact order writeToParcel writes them. A change on one side must be
    // matched on the other, or every later field shifts. readString()!! throws on a null string,
    // but the write side only writes non-null properties.
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            Array(parcel.readInt()) {
                // One NostraPoint is rebuilt for each count read just above, so the route length
                // written first controls how many points are consumed.
                parcelizeCreator<NostraPoint>().createFromParcel(parcel)
            },
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adminLevel1_E)
        parcel.writeString(adminLevel1_L)
        parcel.writeString(adminLevel2_E)
        parcel.writeString(adminLevel2_L)
        parcel.writeString(adminLevel3_E)
        parcel.writeString(adminLevel3_L)
        parcel.writeString(adminLevel4_E)
        parcel.writeString(adminLevel4_L)
        parcel.writeString(branch_E)
        parcel.writeString(branch_L)
        parcel.writeString(catCode)
        parcel.writeDouble(distance)
        parcel.writeString(houseNo)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        // The size goes first so the reader knows how many points follow; an empty route writes 0
        // and no points.
        parcel.writeInt(latLonRoute1.size)
        latLonRoute1.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(name_E)
        parcel.writeString(name_L)
        parcel.writeString(nostraId)
        parcel.writeString(postCode)
        parcel.writeString(telephone)
        // latlon and mapKey go last, matching the final two reads in the parcel constructor.
        parcel.writeString(latlon)
        parcel.writeString(mapKey)
    }

    override fun describeContents(): Int {
        // 0 declares that the parcel carries no file descriptors.
        return 0
    }
}
