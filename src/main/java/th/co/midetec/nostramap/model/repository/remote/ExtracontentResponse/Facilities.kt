/*
 * Holds one facility's image path and two names, all optional and defaulting to null, read by Gson
 * and passed as a Parcelable.
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Facilities(
        @SerializedName("imageurl")
        val path :String? = null,
        @SerializedName("name_e")
        val nameEn :String? = null,
        @SerializedName("name_l")
        val nameTH :String? = null
):Parcelable
