/*
 * This is the last step of the chain, handling index 4. With the lookup result for id index 4, it
 * requests the name for route stop index 4. It stores that stop's route data when either value is
 * present. Finally it hands the route data list, toll and route type to the view.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class DataFromLinkStep9(private val outer: DataFromLinkStep8) : (IdenResult?) -> Unit {
    override fun invoke(results4: IdenResult?) {
        outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.callIdenService(
            outer.outer.outer.outer.outer.outer.outer.outer.outer.routeName.getOrNull(4),
            outer.outer.outer.outer.outer.outer.outer.outer.outer.routeLat.getOrNull(4),
            outer.outer.outer.outer.outer.outer.outer.outer.outer.routeLon.getOrNull(4)
        ) {
            // When neither a result nor a name comes back, index 4 gets no stored data, but the
            // view update below still runs with whatever the list already holds.
            if (results4 != null || it != null) {
                outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.getRouteDataFromLatLon(
                    results4,
                    it,
                    4
                )
            }
            // Last stop resolved: refresh the route list
            outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.view.updateRouteData(
                outer.outer.outer.outer.outer.outer.outer.outer.outer.outer.routeDataList,
                outer.outer.outer.outer.outer.outer.outer.outer.outer.toll,
                outer.outer.outer.outer.outer.outer.outer.outer.outer.routeType
            )
        }
    }

}
