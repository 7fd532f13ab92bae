/*
 * Maps any Throwable to an immutable empty LayerResponse list, so an error becomes a result with
 * no layers.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Function

import java.util.Collections

import th.co.midetec.nostramap.specialContent.layer.LayerResponse

object EmptyLayerFallback : Function<Throwable, List<LayerResponse>> {
    override fun apply(t: Throwable): List<LayerResponse> {
        return Collections.emptyList()
    }
}
