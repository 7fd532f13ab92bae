/*
 * Reports to onValidate whether fewer than 10 routes were given: 9 gives true, 10 gives false.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.RouteData

class RouteCountValidator(val onValidate:(Boolean)->Unit) : (List<RouteData>)->Unit {
    override fun invoke(routes: List<RouteData>) {
        val size=routes.size
        onValidate(size < 10)
    }
}
