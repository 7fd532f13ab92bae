/*
 * Describes one map layer as a data class that can travel two ways: as JSON through Gson, where
 * each field uses the key in its SerializedName annotation, and between Android components as a
 * Parcelable. Parcel support is split between writeToParcel and the secondary constructor, which
 * must read values back in exactly the order they are written. Booleans cross the parcel as ints,
 * while isNew, which has no annotation, is also carried in both forms.
 */
package th.co.midetec.nostramap.favourite.edit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class LayerInfo(

    @SerializedName("clusterpin")
    val clusterPin: String = "",

    @SerializedName("dashrouting")
    val dashRouting: Boolean = false,

    @SerializedName("defaultextent")
    val defaultExtent: String = "",

    @SerializedName("dependmMap")
    val dependmap: String = "",

    @SerializedName("expiredate")
    val expireDate: String = "",

    @SerializedName("icon")
    val icon: String = "",

    @SerializedName("lyrgroupid")
    val lyrGroupId: String = "",

    @SerializedName("lyrtblname")
    val lyrTblName: String? = "",

    @SerializedName("mapdisporder")
    val mapDispOrder: Int = 0,

    @SerializedName("maphd")
    val mapHd: Boolean = false,

    @SerializedName("mapkey")
    val mapKey: String = "",

    @SerializedName("mapname")
    val mapName: String = "",

    @SerializedName("menuorder")
    val menuOrder: Int = 0,

    @SerializedName("name_en")
    val nameEn: String = "",

    @SerializedName("name_th")
    val nameTh: String = "",

    @SerializedName("serviceConfig")
    val serviceConfig: String = "",

    @SerializedName("service_type")
    val serviceType: String = "",

    @SerializedName("service_url_en")
    val serviceUrlEn: String = "",

    @SerializedName("service_url_th")
    val serviceUrlTh: String = "",

    @SerializedName("staticlyr")
    val staticLyr: String = "",

    @SerializedName("token")
    val token: String = "",

    @SerializedName("visible")
    val visible: String = "",

    var isNew: Boolean = true

) : Parcelable {
    /**
     * Builds a fresh Gson on each call and keys fields by their annotations, so for example
     * clusterPin is written as "clusterpin" while isNew keeps its own name; by Gson's default, a
     * null lyrTblName is left out of the JSON.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * Reads the 23 values positionally in the order writeToParcel wrote them. Strings other than
     * lyrTblName are asserted non-null, so a null there throws. An int of 0 becomes false and any
     * other int becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0) {

    }

    /**
     * Any added or reordered field must change here and in the parcel constructor together.
     * Otherwise later reads shift onto the wrong values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(clusterPin)
        parcel.writeInt(if (dashRouting) 1 else 0)
        parcel.writeString(defaultExtent)
        parcel.writeString(dependmap)
        parcel.writeString(expireDate)
        parcel.writeString(icon)
        parcel.writeString(lyrGroupId)
        parcel.writeString(lyrTblName)
        parcel.writeInt(mapDispOrder)
        parcel.writeInt(if (mapHd) 1 else 0)
        parcel.writeString(mapKey)
        parcel.writeString(mapName)
        parcel.writeInt(menuOrder)
        parcel.writeString(nameEn)
        parcel.writeString(nameTh)
        parcel.writeString(serviceConfig)
        parcel.writeString(serviceType)
        parcel.writeString(serviceUrlEn)
        parcel.writeString(serviceUrlTh)
        parcel.writeString(staticLyr)
        parcel.writeString(token)
        parcel.writeString(visible)
        parcel.writeInt(if (isNew) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds a LayerInfo from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<LayerInfo> {
        override fun createFromParcel(parcel: Parcel): LayerInfo {
            return LayerInfo(parcel)
        }

        /**
         * The framework fills the null slots of this array itself.
         */
        override fun newArray(size: Int): Array<LayerInfo?> {
            return arrayOfNulls(size)
        }
    }

}
