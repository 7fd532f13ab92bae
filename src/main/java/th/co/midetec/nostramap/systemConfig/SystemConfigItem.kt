/*
 * Holds one named configuration string and an update flag that starts true unless set otherwise.
 */
package th.co.midetec.nostramap.systemConfig

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SystemConfigItem (
    @field:SerializedName("name")
    var name: String = "",

    @field:SerializedName("value")
    var value: String = "",

    @field:SerializedName("hasNewUpdate")
    var hasNewUpdate: Boolean = true){
        /**
         * Gson writes the annotated keys name, value and hasNewUpdate, so renaming a property
         * leaves the JSON unchanged.
         */
        fun toJson(): String {
        return Gson().toJson(this)
    }
    }
