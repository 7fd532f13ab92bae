/*
 * Describes one accepted terms entry, holding the version, term type and chosen options under Gson
 * keys.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class AcceptData (
    @SerializedName("version") val version      : Int?,
    @SerializedName("termtype") val termType    : Int?,
    @SerializedName("selectchoice") val selectChoice: ArrayList<Int>
)
