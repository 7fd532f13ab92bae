/*
 * Consumer for a LayerResponse list that ignores the list it gets, even null.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Consumer

import th.co.midetec.nostramap.specialContent.layer.LayerResponse

object LayerListConsumer : Consumer<List<LayerResponse>> {
    override fun accept(t: List<LayerResponse>?) {
    }
}
