/*
 * Broadcasts arbitrary event objects through one shared PublishSubject, created on the first read
 * of instant. listen delivers only events published after subscribing, filtered to the requested
 * type.
 */
package th.co.midetec.nostramap.base

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RXBus {
    companion object {
        private val instance = lazy { RXBus() }
        val instant get() = instance.value
        const val UPDATE_NEW_LAYER = "update new layer"
    }

    private val publisher = PublishSubject.create<Any>()

    fun publish(event: Any) {
        publisher.onNext(event)
    }

    fun <T> listen(eventType: Class<T>): Observable<T> {
        return publisher.ofType(eventType)
    }
}
