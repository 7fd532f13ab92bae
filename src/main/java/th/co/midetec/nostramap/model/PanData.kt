/*
 * Bundles an ArcGIS Multipoint with four edge values: left, right, top and bottom.
 */
package th.co.midetec.nostramap.model

import com.esri.arcgisruntime.geometry.Multipoint

data class PanData(val points: Multipoint,
                   val left:Double,
                   val right:Double,
                   val top:Double,
                   val bottom:Double)
