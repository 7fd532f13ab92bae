/*
 * Using the lookup result for id index 3, this requests the name at route stop index 3 and carries
 * that result into DataFromLinkStep8.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class DataFromLinkStep7(internal val outer : DataFromLinkStep6) : (IdenResult?) -> Unit {
    override fun invoke(results3: IdenResult?) {

        // Missing entries arrive as nulls through getOrNull.
        outer.outer.outer.outer.outer.outer.outer.outer.callIdenService(
            outer.outer.outer.outer.outer.outer.outer.routeName.getOrNull(3),
            outer.outer.outer.outer.outer.outer.outer.routeLat.getOrNull(3),
            outer.outer.outer.outer.outer.outer.outer.routeLon.getOrNull(3)
        , DataFromLinkStep8(this, results3))
    }
}
