/*
 * Callbacks a host activity implements to react when a special-content layer is opened, closed or
 * selected.
 */
package th.co.midetec.nostramap.specialContent

import com.esri.arcgisruntime.geometry.Point

import th.co.midetec.nostramap.favourite.edit.LayerInfo

interface SpecialContentListener {

    fun onSpecialContentClick(layerInfo: LayerInfo, startPoint: Point?)

    fun onOpenOrCloseLayer(layerInfo: LayerInfo, isOpen: Boolean)

}
