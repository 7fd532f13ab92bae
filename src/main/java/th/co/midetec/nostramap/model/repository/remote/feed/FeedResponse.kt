/*
 * Models one page of POI feed results as Gson maps it from JSON: the POI list plus the paging
 * values numfound, totalpages, count and page.
 */
package th.co.midetec.nostramap.model.repository.remote.feed

import com.google.gson.annotations.SerializedName

class FeedResponse(
        @field:SerializedName("pois")
        var pois:List<FeedPoi> =  ArrayList(),

        @field:SerializedName("numfound")
        val numFound:Int = 0,

        @field:SerializedName("totalpages")
        val totalPages:Int = 0,

        @field:SerializedName("count")
        val count:Int = 0,

        @field:SerializedName("page")
        val page:Int = 0

)
