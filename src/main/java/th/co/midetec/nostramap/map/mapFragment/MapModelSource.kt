/*
 * Declares mutable map state: a nullable current location and a non-null center point.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point

interface MapModelSource {
    var currentLocation: Point?
    var centerPoint: Point
}
