/*
 * A news item stored in Realm under its integer id, filled by Gson from the JSON keys in its
 * annotations, and passed between Android components as a Parcelable. setAllNotId lets an existing
 * stored record take the content of a newly parsed copy while keeping its key and seen flag.
 * writeToParcel and CREATOR.createFromParcel define one shared layout, so a field added to one
 * must be added to the other at the same position.
 */
package th.co.midetec.nostramap.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Realm and
 * Gson can use, and the class is open so Realm can subclass it.
 */
open class ContentNews(
        @SerializedName("content_en")var content_en:String = "",
        @SerializedName("content_th")var content_th:String = "",
        @SerializedName("createdate") var createdate : String = "",
        @PrimaryKey
        @SerializedName("id")var id:Int = 0,
        @SerializedName("isaccepted") var isaccepted : Boolean = false,
        @SerializedName("media_type") var media_type: String = "",
        @SerializedName("media_url")var media_url:String = "",
        @SerializedName("thumbnail_url")var thumbnail_url:String = "",
        @SerializedName("title_en")var title_en : String = "",
        @SerializedName("title_th")var title_th:String = "",
        @SerializedName("seen")var seen : Boolean = false
) : RealmObject(), Parcelable {

    // Copies every field except the primary key and the seen flag
    fun setAllNotId(contentNews: ContentNews){
        // Because seen is never assigned here, an item already marked seen stays seen after its
        // content is refreshed from another copy.
        content_en = contentNews.content_en
        content_th = contentNews.content_th
        createdate = contentNews.createdate
        isaccepted = contentNews.isaccepted
        media_type = contentNews.media_type
        media_url = contentNews.media_url
        thumbnail_url = contentNews.thumbnail_url
        title_en = contentNews.title_en
        title_th = contentNews.title_th
    }

   /**
    * Eleven values are written in this order, with each Boolean as an int, 1 for true and 0 for
    * false.
    */
   override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(content_en)
       parcel.writeString(content_th)
       parcel.writeString(createdate)
       parcel.writeInt(id)
       parcel.writeInt(if (isaccepted) 1 else 0)
       parcel.writeString(media_type)
       parcel.writeString(media_url)
       parcel.writeString(thumbnail_url)
       parcel.writeString(title_en)
       parcel.writeString(title_th)
       parcel.writeInt(if (seen) 1 else 0)
   }

   override fun describeContents(): Int {
       return 0
   }

   /**
    * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks up
    * to rebuild instances.
    */
   companion object CREATOR : Parcelable.Creator<ContentNews> {
       override fun createFromParcel(parcel: Parcel): ContentNews {
           // The named arguments are read in the same order writeToParcel wrote them; any nonzero
           // int becomes true.
           return ContentNews(
                   content_en = parcel.readString()!!,
                   content_th = parcel.readString()!!,
                   createdate =  parcel.readString()!!,
                   id = parcel.readInt(),
                   isaccepted = parcel.readInt() != 0,
                   media_type = parcel.readString()!!,
                   media_url = parcel.readString()!!,
                   thumbnail_url = parcel.readString()!!,
                   title_en = parcel.readString()!!,
                   title_th = parcel.readString()!!,
                   seen = parcel.readInt() != 0
           )
       }

       /**
        * Returns an array of nulls of the requested length, for example three nulls for size 3.
        */
       override fun newArray(size: Int): Array<ContentNews?> {
           return arrayOfNulls(size)
       }
   }
}
