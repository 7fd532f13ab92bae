/*
 * Holds a distance whose unit is always reset in init: under 1000 gives "m", otherwise "km".
 */
package th.co.midetec.nostramap.model

data class Distance (val distance:Double,var unit: String){
    init {
        unit = if (distance < 1000) "m" else "km"
    }
}
