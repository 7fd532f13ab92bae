/*
 * Holds one search category with Thai and English names, tags, search terms, icon names and a bar
 * color. jsonObj builds it from a JSON object. It crosses Android components as a Parcelable,
 * where Creator reads fields back in the order writeToParcel wrote them. compareTo orders records
 * by seq.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class CatSearch(
        var seq : Int = 0 ,
        var catCode: String,
        var parent: String,
        var catname_th: String="ทั้งหมด",
        var catname_en: String = "Find All",
        var short_th: String,
        var short_en : String,
        var tag_th : String,
        var tag_en : String,
        var catimg : String,        //icon
        var search_th : String,    //search
        var search_en : String,     //search
        var ic_top :String ,
        var ic_down: String,
        var bar_color :String
        ) : Parcelable, Comparable<CatSearch> {

    override fun compareTo(other: CatSearch): Int {
       // Ascending by seq: seq 3 against seq 5 gives -2, so 3 sorts first.
       return this.seq - other.seq
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the argument order in createFromParcel; changing one alone
        // shifts values into the wrong properties.
        parcel.writeInt(seq)
        parcel.writeString(catCode)
        parcel.writeString(parent)
        parcel.writeString(catname_th)
        parcel.writeString(catname_en)
        parcel.writeString(short_th)
        parcel.writeString(short_en)
        parcel.writeString(tag_th)
        parcel.writeString(tag_en)
        parcel.writeString(catimg)
        parcel.writeString(search_th)
        parcel.writeString(search_en)
        parcel.writeString(ic_top)
        parcel.writeString(ic_down)
        parcel.writeString(bar_color)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CatSearch> {
        override fun createFromParcel(parcel: Parcel): CatSearch {
            // Each string is asserted non-null with !!, so a null string in the parcel throws
            // NullPointerException.
            return CatSearch(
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
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CatSearch?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CatSearch> = Creator()

        fun jsonObj( jObj : JSONObject ) : CatSearch {
            // optInt and optString do not throw on a missing key; seq falls back to 0 and strings
            // to the library default. The keys catcode and catimage differ from the property
            // names.
            val seq = jObj.optInt("seq")
            val catcode = jObj.optString("catcode")
            val parent = jObj.optString("parent")
            val catname_th = jObj.optString("catname_th")
            val catname_en = jObj.optString("catname_en")
            val short_en = jObj.optString("short_en")
            val short_th = jObj.optString("short_th")
            val tag_th = jObj.optString("tag_th")
            val tag_en = jObj.optString("tag_en")
            val catimg = jObj.optString("catimage")
            val search_th = jObj.optString("search_th")
            val search_en = jObj.optString("search_en")
            val ic_top = jObj.optString("ic_top")
            val ic_down = jObj.optString("ic_down")
            val bar_color = jObj.optString("bar_color")

            // Arguments are positional, so short_th comes before short_en here even though they
            // were read the other way round.
            return CatSearch(
              seq , catcode,parent,catname_th,catname_en,short_th,short_en,tag_th,tag_en,catimg
                ,search_th,search_en , ic_top ,ic_down , bar_color   )
        }
    }

}
