/*
 * This stores each RoutesResponse in a shared reference, replacing any earlier one, so readers see
 * the latest response.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import th.co.midetec.nostramap.model.RoutesResponse

internal class RouteResponseConsumer<T>(private val resource: Ref.ObjectRef<RoutesResponse?>) : Consumer<RoutesResponse> {
    override fun accept(element: RoutesResponse) {
        resource.element = element
    }
}
