/*
 * This stores each emitted location in the presenter's lastKnowLocation, so the final fix is there
 * when RouteLocationAction runs on completion.
 */
package th.co.midetec.nostramap.routing

import android.location.Location
import io.reactivex.functions.Consumer

internal class LastKnownLocationConsumer(private val listener: CurrentRouteModeListener<*>) : Consumer<Location?> {
    override fun accept(location: Location?) {
        listener.presenter.lastKnowLocation = location
    }
}
