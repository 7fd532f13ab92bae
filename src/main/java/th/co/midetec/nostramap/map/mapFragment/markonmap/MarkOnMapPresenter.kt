/*
 * Presenter that turns OK and back clicks into view commands, chosen by the search type passed in.
 * It registers itself with the view when constructed and keeps no other state, so start and stop
 * have nothing to do.
 */
package th.co.midetec.nostramap.map.mapFragment.markonmap

import th.co.midetec.nostramap.search.SearchType

class MarkOnMapPresenter (private val view : MarkOnMapContract.View
                          , private val searchType : Enum<*>):MarkOnMapContract.Presenter{
    init {
        view.setPresenter(this)
    }

    override fun start() {

    }

    override fun stop() {

    }

    /**
     * ROUTE_SEARCH_START and ROUTE_CURRENT both set the start point. Any search type not listed
     * here makes OK do nothing.
     */
    override fun onOkClicked() {
        if (searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_CURRENT) {
            view.setStartByPoint()
        } else if (searchType == SearchType.ROUTE_SEARCH_DESTINATION) {
            view.setDestinationByPoint()
        } else if (searchType == SearchType.FAV_HOME) {
            view.setHomeByPoint()
        } else if (searchType == SearchType.FAV_WORK) {
            view.setWorkByPoint()
        }
    }

    /**
     * The three route types call backToRoute; any other value, including unlisted ones, calls
     * backToFav.
     */
    override fun onBackClick() {
        if (searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_CURRENT || searchType == SearchType.ROUTE_SEARCH_DESTINATION) {
            view.backToRoute()
        } else {
            view.backToFav()
        }
    }

}
