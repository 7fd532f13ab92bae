package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.loadable.LoadStatusChangedEvent
import com.esri.arcgisruntime.loadable.LoadStatusChangedListener
import th.co.midetec.nostramap.favourite.edit.LayerInfo

/* Show the image layer and tag it with its map key once it has fully loaded */

class AddAndShowImageLayerListener(private val imageLayer: ArcGISMapImageLayer,
                                   private val layer: LayerInfo
) : LoadStatusChangedListener {

    override fun loadStatusChanged(event: LoadStatusChangedEvent) {

        // Only a LOADED status acts. A failed or still-loading layer stays hidden and keeps its
        // old id, because the status is compared by enum name.
        if (event.newLoadStatus.name == "LOADED") {
            //Show imageLayer on Map
            imageLayer.isVisible = true
            imageLayer.id = layer.mapKey
        }
    }
}
