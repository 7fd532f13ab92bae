/*
 * Given the name found for stop index 2, this stores that stop's route data. It then looks up id
 * index 3 and continues in DataFromLinkStep7.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class DataFromLinkStep6 (internal val outer : DataFromLinkStep5, private val results3 : IdenResult?) : (String?) -> Unit {
    override fun invoke(s: String?) {
        // Route data for index 2 is skipped only when both the earlier result and the name are
        // null.
        if (results3 != null || s != null) {
            outer.outer.outer.outer.outer.outer.outer.getRouteDataFromLatLon(
                results3,
                s,
                2
            )
        }

        // This runs whether or not index 2 was stored, so the chain always moves on.
        outer.outer.outer.outer.outer.outer.outer.idenByNostraId(
            outer.outer.outer.outer.outer.id.getOrNull(3)
            , DataFromLinkStep7(this))
    }
}
