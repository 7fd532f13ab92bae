/*
 * RxJava mapping function that re-emits each integer after a 100 ms delay. It suits flatMap-style
 * operators that need to space out emissions.
 */
package th.co.midetec.nostramap.map.mapActivity

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object FeedDelayFunction : Function<Int, ObservableSource<out Int>> {
    override fun apply(integer: Int): ObservableSource<out Int> {
        return Observable.just(integer).delay(100, TimeUnit.MILLISECONDS)
    }
}
