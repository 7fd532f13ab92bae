/*
 * Holds an optional name and a longitude and latitude pair, with no Gson annotations or Parcelable
 * support.
 */
package th.co.midetec.nostramap.model

data class StopsItem(

	val name: String? = null,

	val lon: Double? = null,

	val lat: Double? = null
)
