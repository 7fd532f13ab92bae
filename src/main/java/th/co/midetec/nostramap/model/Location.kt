/*
 * Latitude and longitude pair of doubles, compared by value as a data class.
 */
package th.co.midetec.nostramap.model

data class Location(
    val lat : Double,
    val lon : Double
)
