/*
 * RxJava error consumer that takes any Throwable and does nothing with it.
 */
package th.co.midetec.nostramap.map.mapFragment

import io.reactivex.functions.Consumer

object DbDelErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
    }
}
