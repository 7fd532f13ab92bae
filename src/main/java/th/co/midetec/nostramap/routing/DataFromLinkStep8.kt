/*
 * This stores route data for index 3 when either the result or the name is present. It then looks
 * up id index 4 and continues in DataFromLinkStep9.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class DataFromLinkStep8(internal val outer:DataFromLinkStep7 , private val results4: IdenResult?  ) : (String?) -> Unit {
    override fun invoke(s: String?) {
        if (results4 != null || s != null) {
            outer.outer.outer.outer.outer.outer.outer.outer.outer.getRouteDataFromLatLon(
                results4,
                s,
                3
            )
        }


        // The chain continues to index 4 even if index 3 was skipped.
        outer.outer.outer.outer.outer.outer.outer.outer.outer.idenByNostraId(
            outer.outer.outer.outer.outer.outer.outer.id.getOrNull(4)
        , DataFromLinkStep9(this))
    }
}
