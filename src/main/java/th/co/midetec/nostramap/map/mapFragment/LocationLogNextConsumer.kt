/*
 * Consumer of Location updates that discards every value it receives.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.location.Location

import io.reactivex.functions.Consumer

object LocationLogNextConsumer : Consumer<Location> {

    override fun accept(t: Location?) {

    }
}
