/*
 * Defines the presenter–view contract for the favourites screen. The presenter fetches favourites
 * and routes and sets home or work from the current location, a search result or the map centre.
 * It also builds the dialogs for places, routes and home/work. The view renders the place, home,
 * work and route lists and shows progress, snackbar alerts and share or delete dialogs. It also
 * logs each event as a bundle plus a Logs record.
 */
package th.co.midetec.nostramap.favourite

import android.os.Bundle

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.TempPlace

interface FavouriteContract {
    interface Presenter : BasePresenter {
        fun getFavList()
        fun setCurrentLocationByType(type: String)
        fun setSearchResult(searchResult: IdenResult, type: String)
        fun createDialog(myPlace: TempPlace)
        fun createDialogRoute(myRoute: RouteData)
        fun createHWDialog(home: TempPlace)
        fun destroy()
        fun idenHomeByMapCenter()
        fun idenWorkByMapCenter()
        /**
         * Returns routes directly and may give null. getAllRoute delivers its list through a
         * callback instead.
         */
        fun getListRoute(): ArrayList<RouteData>?
        fun getAllRoute(onSuccess: (ArrayList<RouteData>) -> Unit)
    }

    interface View : BaseView<Presenter> {
        /**
         * Home and work arrive as separate lists beside the general favourites, and the route list
         * may be null.
         */
        fun showFavList(
            faveList: List<TempPlace>,
            home: List<TempPlace>,
            work: List<TempPlace>,
            route: ArrayList<RouteData>?
        )
        fun setHome(myPlace: TempPlace)
        fun setWork(myPlace: TempPlace)
        fun editPlaceName(myPlace: TempPlace)
        fun deletedPlace(placeId: String)
        fun deletedRoute(id: String)
        fun showLoadingProgress()
        fun hideLoadingProgress()
        fun showSearchResultOn()
        fun showSnackBarAlert(title: String, message: String)
        /**
         * Takes the same pair FaqActivity builds: a Firebase bundle under a function name, plus a
         * Logs record.
         */
        fun logging(logFunction: String, bundle: Bundle, logs: Logs)
        fun updatePoiList(myHome: List<TempPlace>)
        fun updateMapGP()
        fun showShareDialog(myPlace: TempPlace)
        /**
         * The lambda is the action to run when the user confirms the deletion.
         */
        fun createDeleteMyPlaceAlertDialog(positiveBtnListener: () -> Unit)
        fun onUpdateRouteData()
        fun updateList(place: TempPlace)
        fun createDeleteAlertDialog(positiveBtnListener: () -> Unit)
    }
}
