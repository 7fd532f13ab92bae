/*
 * Supplies a Consumer<Disposable> that ignores each subscription handle it receives.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object MapFragmentDisposableConsumer : Consumer<Disposable> {
  override fun accept(t: Disposable) = Unit
}
