/*
 * This completion action for deleting a saved route does nothing.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Action

internal object DeleteRouteDoneAction : Action {
    override fun run() {
    }
}
