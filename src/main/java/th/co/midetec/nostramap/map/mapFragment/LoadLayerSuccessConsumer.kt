/*
 * Success callback for layer loading that ignores the list it receives, including null.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Consumer
import th.co.midetec.nostramap.specialContent.layer.LayerResponse

object LoadLayerSuccessConsumer : Consumer<List<LayerResponse>> {

    override fun accept(t: List<LayerResponse>?) {}
}
