/*
 * Geometry and formatting helpers for the map: great-circle distance in metres, a 40-pixel tap hit
 * test, and distance strings whose number and unit switch at the same 1000-metre threshold.
 */
package th.co.midetec.nostramap.utils

import th.co.midetec.nostramap.map.mapActivity.MapActivity
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class Calculator {

    fun distanceCalculate(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        try {
            // A first point with latitude or longitude exactly 0.0 yields 0.0 instead of a
            // distance.
            if(lat1 != 0.0 && lng1 != 0.0) {
                val earthRadius = 6371f //radius of earth in Km
                val dLat = Math.toRadians(lat2 - lat1)
                val dLng = Math.toRadians(lng2 - lng1)
                val a = sin(dLat / 2) * sin(dLat / 2) +
                        sin(dLng / 2) * sin(dLng / 2) *
                        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2))
                val c = 2 * atan2(sqrt(a), sqrt(1 - a))
                // Haversine result: c is the central angle in radians, times 6371 km, times 1000
                // gives metres.
                return c * earthRadius * 1000
            }
        } catch (e: java.lang.NullPointerException) {
            return 0.0
        }
        return 0.0
    }

    fun pixelDistance(displayX: Double, displayY: Double, tapX: Double, tapY: Double): Boolean {
        val distance = sqrt((displayX - tapX).pow(2.0) + (displayY - tapY).pow(2.0))
        // The comparison is strict: a tap at offset (24, 32) is exactly 40 away and does not count
        // as a hit.
        return distance < 40
    }

    fun distanceConverter(distance: Double): String {
        return when {
            // For example 1234.0 becomes "1.2" and 850.0 becomes "850"; findDistanceUnit switches
            // to kilometres at the same threshold.
            distance >= 1000 -> String.format("%.1f", distance / 1000)
            else -> String.format("%.0f", distance)
        }
    }

    fun findDistanceUnit(distnace: Double): String {
        return if (distnace >= 1000) {
            if (MapActivity.lang != "th") "km" else "\u0e01\u0e21"
        } else {
            if (MapActivity.lang != "th") "m" else "\u0e21"
        }
    }

    fun calPercent(baseVal: Double, percent: Double): Double = baseVal * percent / 100

}
