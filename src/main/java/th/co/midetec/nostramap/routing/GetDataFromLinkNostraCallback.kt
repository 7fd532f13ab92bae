/*
 * Fourth step: after the second id lookup, looks up the second shared point at index 1 and passes
 * that id result to GetDataFromLinkFinalCallback.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.IdenResult

class GetDataFromLinkNostraCallback(
        val routeCallback: GetDataFromLinkRouteCallback
) : (IdenResult?) -> Unit {
    val outer get() = routeCallback
    override fun invoke(result: IdenResult?) {
        val action = routeCallback.idenCallback.action
        action.presenter.callIdenService(action.routeName.getOrNull(1),action.routeLat.getOrNull(1),action.routeLon.getOrNull(1), GetDataFromLinkFinalCallback(this,result))
    }
}
