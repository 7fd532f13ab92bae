/*
 * When the stream completes, this passes the name held in the shared reference to onSuccess, which
 * is null if nothing was set.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class IdenNameAction(private val onSuccess: (String?) -> Unit, private val name: Ref.ObjectRef<String?>) : Action {
    override fun run() {
        onSuccess.invoke(name.element)
    }
}
