/*
 * Starts a chain of callbacks that resolves a shared route link. Each step looks up either a route
 * id or a shared lat/lon point, then hands the next step to the presenter, ending with
 * GetDataFromLinkDone.
 */
package th.co.midetec.nostramap.routing

import th.co.midetec.nostramap.model.ShareLink

// Resolves the shared route points one after another, starting with the first one.
class GetDataFromLinkAction(val presenter: RoutingPresenter,
                            val routeLat: ArrayList<String>,
                            val routeLon: ArrayList<String>,
                            val routeName: ArrayList<String>,
                            val toll: String,
                            val routeType: ArrayList<String>) : () -> Unit {
    val outer get() = presenter
    override fun invoke() {
        presenter.routeDataList = ArrayList()
        val routeID = ShareLink.routeID
        // Falls back only when there are no ids and either coordinate list is empty; for example,
        // no ids with one lat and one lon still starts the chain, with a null first id.
        if (routeID.size < 1 && (routeLat.size < 1||routeLon.size<1)) {
            presenter.view.initNormalCase()
            presenter.view.hideLoadingDialog()
            ShareLink.clear()
        }else{
            presenter.idenByNostraId(routeID.getOrNull(0),GetDataFromLinkIdenCallback(this,routeID))
        }

    }

}
