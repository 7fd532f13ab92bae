/*
 * This writes a display name into a reference shared with IdenNameAction: name_L when lang is
 * "th", otherwise name_E. A null result leaves the earlier value in place, and any language other
 * than "th" gets the English name.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import th.co.midetec.nostramap.model.IdenResult

internal class IdenNameConsumer<T>(
    private val lang: String,
    private val name: Ref.ObjectRef<String?>
) :
    Consumer<IdenResult?> {
    override fun accept(result: IdenResult?) {
        if (result != null) {
            if (lang == "th") {
                name.element = result.name_L
            } else {
                name.element = result.name_E
            }
        }
    }
}
