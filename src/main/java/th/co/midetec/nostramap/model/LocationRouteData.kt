/*
 * Mutable titled route point whose location may stay null, with a current-location flag defaulting
 * to false.
 */
package th.co.midetec.nostramap.model

data class LocationRouteData(
        var title: String,
        var location: Location? = null,
        var isCurrentLocation: Boolean = false
)
