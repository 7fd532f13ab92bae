/*
 * Third step: combines the first id result with the first point's lookup, stores it as route data
 * in slot 0 unless both are null, then asks for the second id.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

class GetDataFromLinkRouteCallback(
        val idenCallback: GetDataFromLinkIdenCallback,
        private val results: IdenResult?
) : (String?) -> Unit {
    val outer get() = idenCallback
    override fun invoke(s: String?) {
        val presenter = idenCallback.action.presenter

        if (results != null || s != null) {
            presenter.getRouteDataFromLatLon(results, s, 0);
        }

        presenter.idenByNostraId(idenCallback.id.getOrNull(1), GetDataFromLinkNostraCallback(this))

    }
}
