/*
 * Forwards only what getContentIfNotHandled returns to the callback, skipping null events and null
 * content.
 */
package th.co.midetec.nostramap.utils

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
