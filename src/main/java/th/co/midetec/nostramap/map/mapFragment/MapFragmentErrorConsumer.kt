/*
 * Supplies a Consumer<Throwable> that discards each error without logging it.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Consumer

internal object MapFragmentErrorConsumer : Consumer<Throwable> {
  override fun accept(t: Throwable) = Unit
}
