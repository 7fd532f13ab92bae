/*
 * This stores each TranspotResponse in a shared reference and overwrites the previous value, so
 * later readers get the most recent response.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import th.co.midetec.nostramap.model.TranspotResponse

internal class TranspotResponseConsumer<T>(private val resource: Ref.ObjectRef<TranspotResponse?>) : Consumer<TranspotResponse> {
    override fun accept(element: TranspotResponse) {
        resource.element = element
    }
}
