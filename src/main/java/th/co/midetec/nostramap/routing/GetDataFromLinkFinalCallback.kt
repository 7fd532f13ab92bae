/*
 * Last step before GetDataFromLinkDone: stores the second point's route data in slot 1, then asks
 * for the third id.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

class GetDataFromLinkFinalCallback(
        private val nostraCallback: GetDataFromLinkNostraCallback,
        private val result: IdenResult?
): (String?) -> Unit {
    internal val outer get() = nostraCallback
    override fun invoke(s: String?) {
        val presenter = nostraCallback.routeCallback.idenCallback.action.presenter

        // Skipped only when both the id result and the point lookup came back null.
        if (result != null || s != null) {
            presenter.getRouteDataFromLatLon(result, s, 1);
        }
        presenter.idenByNostraId(nostraCallback.routeCallback.idenCallback.id.getOrNull(2),GetDataFromLinkDone(this))

    }
}
