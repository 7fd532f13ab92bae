/*
 * Completion callback for loading extra content; it does nothing.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Action

object LoadExtraContentCompleteAction : Action {
    override fun run() {
    }

}
