/*
 * Second step: once the first id lookup returns, looks up the first shared point (name, lat, lon
 * at index 0) and carries the id result forward.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

class GetDataFromLinkIdenCallback(
        val action: GetDataFromLinkAction,
        val id: ArrayList<String>
) : (IdenResult?) -> Unit {
    val outer get() = action
    override fun invoke(result: IdenResult?) {
        action.presenter.callIdenService(action.routeName.getOrNull(0),action.routeLat.getOrNull(0),action.routeLon.getOrNull(0),GetDataFromLinkRouteCallback(this,result))
    }
}
