/*
 * Supplies an RxJava Action whose run does nothing when invoked.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Action

internal object MapFragmentEmptyAction : Action {
  override fun run() = Unit
}
