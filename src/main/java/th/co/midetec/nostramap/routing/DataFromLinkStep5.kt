/*
 * This receives an IdenResult and asks callIdenService about the route stop at index 2, then hands
 * both that result and the reply to DataFromLinkStep6.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

internal class DataFromLinkStep5(internal val outer: DataFromLinkStep4) : (IdenResult?) -> Unit {
    override operator fun invoke(result: IdenResult?) {
        // getOrNull passes null for a route with fewer than three stops instead of throwing.
        this.outer.outer.outer.outer.outer.outer.callIdenService(
            this.outer.outer.outer.outer.outer.routeName.getOrNull(2),
            this.outer.outer.outer.outer.outer.routeLat.getOrNull(2),
            this.outer.outer.outer.outer.outer.routeLon.getOrNull(2),
            DataFromLinkStep6(this, result)
        )
    }

}
