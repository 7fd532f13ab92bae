/*
 * This swallows location stream errors: the message is read, then discarded.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer

internal object LocationErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.message
    }
}
