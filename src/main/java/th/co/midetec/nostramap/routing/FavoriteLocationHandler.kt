/*
 * This wraps a callback as a function object and forwards each IdenResult unchanged to onSuccess.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class FavoriteLocationHandler(
    private val onSuccess: (IdenResult) -> Unit
) : (IdenResult) -> Unit {
    override operator fun invoke(result: IdenResult) {
        onSuccess.invoke(result)
    }
}
