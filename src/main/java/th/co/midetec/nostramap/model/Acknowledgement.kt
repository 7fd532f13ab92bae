/*
 * Gson wrapper around the "acknowledgements" array of AcknowledgementsItem entries.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class Acknowledgement(
    @field:SerializedName("acknowledgements") val acknowledgements: List<AcknowledgementsItem>? = null
)
