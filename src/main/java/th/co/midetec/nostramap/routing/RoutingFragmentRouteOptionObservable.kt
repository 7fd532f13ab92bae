/*
 * Property delegate that, after every assignment, pushes the new route option into
 * RoutingFragment's route-option state and nav-type mode, but calls the location adapter's
 * onChangeMode only when the value actually changed.
 */
package th.co.midetec.nostramap.routing

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class RoutingFragmentRouteOptionObservable(
    initialValue: String,
    private val fragment: RoutingFragment
) : ObservableProperty<String>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: String, newValue: String
    ) {
        fragment.setRouteOptionState(newValue)
        if (oldValue != newValue) fragment.locationRouteAdapter?.onChangeMode(newValue)
        fragment.setNavTypeMode(newValue)
    }
}
