/*
 * Holds one place record decoded from JSON by Gson through the SerializedName keys, and can be
 * passed between Android components as a Parcelable. Its one piece of logic, toIdenResult, copies
 * the fields into a new IdenResult and splits the combined latLon text into separate numeric lat
 * and lon values.
 */
package th.co.midetec.nostramap.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor;
 * when Gson uses it, keys missing from the JSON keep "" or 0.0.
 */
@Parcelize
data class IdenByNostraIdResult(
        @SerializedName("AdminLevel1_E") var adminLevel1_E: String = "",
        @SerializedName("AdminLevel1_L") var adminLevel1_L: String = "",
        @SerializedName("AdminLevel2_E") var adminLevel2_E: String = "",
        @SerializedName("AdminLevel2_L") var adminLevel2_L: String = "",
        @SerializedName("AdminLevel3_E") var adminLevel3_E: String = "",
        @SerializedName("AdminLevel3_L") var adminLevel3_L: String = "",
        @SerializedName("AdminLevel4_E") var adminLevel4_E: String = "",
        @SerializedName("AdminLevel4_L") var adminLevel4_L: String = "",
        @SerializedName("Branch_E") var branch_E: String = "",
        @SerializedName("Branch_L") var branch_L: String = "",
        @SerializedName("Catcode") var catCode: String = "",
        @SerializedName("Distance") var distance: Double = 0.0,
        @SerializedName("HouseNo") var houseNo: String = "",
        @SerializedName("LatLon") var latLon: String = "",
        @SerializedName("LatLon_Route1") var latLon_route1: String = "",
        @SerializedName("Name_E") var name_E: String = "",
        @SerializedName("Name_L") var name_L: String = "",
        @SerializedName("NostraId") var nostraId: String = "",
        @SerializedName("PostCode") var postCode: String = "",
        @SerializedName("Telephone") var telephone: String = ""
) : Parcelable {

    /**
     * Builds a fresh IdenResult each call by assigning each field by hand, so a field added here
     * must also be copied below or it is lost.
     */
    fun toIdenResult(): IdenResult {
        return IdenResult().apply {
            adminLevel1_E = this@IdenByNostraIdResult.adminLevel1_E
            adminLevel1_L = this@IdenByNostraIdResult.adminLevel1_L
            adminLevel2_E = this@IdenByNostraIdResult.adminLevel2_E
            adminLevel2_L = this@IdenByNostraIdResult.adminLevel2_L
            adminLevel3_E = this@IdenByNostraIdResult.adminLevel3_E
            adminLevel3_L = this@IdenByNostraIdResult.adminLevel3_L
            adminLevel4_E = this@IdenByNostraIdResult.adminLevel4_E
            adminLevel4_L = this@IdenByNostraIdResult.adminLevel4_L
            branch_E = this@IdenByNostraIdResult.branch_E
            branch_L = this@IdenByNostraIdResult.branch_L
            catCode = this@IdenByNostraIdResult.catCode
            distance = this@IdenByNostraIdResult.distance
            houseNo = this@IdenByNostraIdResult.houseNo
            // "lat,lon": first part is the latitude, second the longitude
            lat = this@IdenByNostraIdResult.latLon.split(",").asSequence().filterIndexed { index, _ -> index == 0 }.firstOrNull()?.toDoubleOrNull()
                    ?: 0.0
            // The longitude comes from the text after the first comma, so "13.75,100.52" gives lat
            // 13.75 and lon 100.52, while "13.75" alone leaves lon at 0.0.
            lon = this@IdenByNostraIdResult.latLon.split(",").asSequence().filterIndexed { index, _ -> index == 1 }.firstOrNull()?.toDouble()
                    ?: 0.0
            // The latLon_route1 text is not parsed, and the result always gets an empty route
            // array.
            latLonRoute1 = emptyArray()
            name_E = this@IdenByNostraIdResult.name_E
            name_L = this@IdenByNostraIdResult.name_L
            nostraId = this@IdenByNostraIdResult.nostraId
            postCode = this@IdenByNostraIdResult.postCode
            telephone = this@IdenByNostraIdResult.telephone
        }
    }

    /**
     * Zero says the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
