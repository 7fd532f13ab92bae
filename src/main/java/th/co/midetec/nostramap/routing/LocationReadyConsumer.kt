/*
 * Because it is wired through doOnNext, this runs before LastKnownLocationConsumer for each
 * location. It stops location updates, then calls gotLocationService on the presenter's location.
 */
package th.co.midetec.nostramap.routing

import android.location.Location
import io.reactivex.functions.Consumer

internal class LocationReadyConsumer(private val listener: CurrentRouteModeListener<*>) : Consumer<Location?> {
    override fun accept(location: Location?) {
        listener.presenter.location.stopLocation()
        listener.presenter.location.gotLocationService()
    }
}
