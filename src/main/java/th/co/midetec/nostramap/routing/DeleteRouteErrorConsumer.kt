package th.co.midetec.nostramap.routing

import io.reactivex.functions.Consumer

/**
 * Holds no state, so a single shared instance can serve every subscription.
 */
internal object DeleteRouteErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
