/*
 * Declares the two halves of the routing screen's contract: View, bound to its Presenter through
 * BaseView, and Presenter, which extends BasePresenter. View exposes actions the presenter can
 * drive, such as the bottom sheet and top route panels, start/destination progress, the loading
 * dialog, favourites and the direction detail, plus getters for panel heights and state. Presenter
 * covers identifying places, requesting and drawing routes, favourite routes and logging, and
 * hands asynchronous results back through lambda callbacks rather than return values. checkRoute
 * and drawPrivateOrTruckFromFav work with RoutesResponse, RoutesItem and Route, while the
 * transport methods use TranspotResponse, PublicrouteItem and TranRoute.
 */
package th.co.midetec.nostramap.routing

import android.os.Bundle
import com.esri.arcgisruntime.geometry.Multipoint
import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.LocationRouteData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.RoutesResponse
import th.co.midetec.nostramap.model.TranspotResponse

interface RoutingContract {
    interface View : BaseView<Presenter> {
        fun initRouteLocationData()
        fun pickTolwayOnCarClicked()
        fun collapseBottomSheet()
        fun hideBottomSheet()
        fun showDestProgress()
        fun showStartProgress()
        fun hideDestProgress()
        fun hideStartProgress()
        fun requestRoute()
        fun clearRoute()
        fun onFavRoute()
        fun onCheckSaveToFavoriteRoute()
        fun showFavRouteSnackBar()
        fun enableClickTopView()
        fun blockClickTopView()
        fun showRoutePath()
        fun initNormalCase()
        fun setDefaultSym(travelType: String, tolwayChecked: Boolean)
        /**
         * isCurrentLocation defaults to false, so callers that omit it pass false.
         */
        fun upDateLocationRoute(idenResult: IdenResult, index: Int, isCurrentLocation: Boolean = false)
        fun updateRouteAdapter(routeDataList: ArrayList<LocationRouteData>, toll: String, routeType: ArrayList<String>)
        fun collapseTopRoute()
        fun showTopRoute()
        fun updateRouteData(routeDataList: ArrayList<LocationRouteData>, toll: String, routeType: ArrayList<String>)
        /**
         * Presenter declares getBottomRouteHeight, getTopRouteHeight, isShowTopRoute and
         * isViewDirectionRoute with the same names and types as these View getters.
         */
        fun getBottomRouteHeight(): Int
        fun getTopRouteHeight(): Int
        fun setFav()
        fun setDefaultFav()
        fun getCurrentLocationName(): String
        fun onBackPress()
        fun saveSyncId(id: Long)
        fun panToStop()
        fun logging(logFunction: String, bundle: Bundle, logs: Logs)
        fun isShowTopRoute(): Boolean
        fun isViewDirectionRoute(): Boolean
        fun showLoadingDialog()
        fun hideLoadingDialog()
        fun setTag(tag: String)
        /**
         * Same parameters as RouteTransListListener.onClickListDirections without the point, and
         * identical to Presenter.onViewDirectionRoute.
         */
        fun onViewDirectionRoute(icon: Int?, text: String?, detail: String?, isLast: Boolean?)
        fun hideViewDirectionRoute()
        fun setRouteModePick(name: String)
        /**
         * Receives two route items, either of which may be null, together with a Route;
         * passTransRouteResult is the transport form using PublicrouteItem and TranRoute.
         */
        fun passRouteResult(
            firstRoute: RoutesItem?,
            secondRoute: RoutesItem?,
            route: Route
        )

        fun passTransRouteResult(
            firstRoute: PublicrouteItem?,
            secondRoute: PublicrouteItem?,
            route: TranRoute
        )

        fun routeCompleted(resource: RoutesItem?, route: Route)
        /**
         * Transport counterpart of routeCompleted.
         */
        fun routeTransCompleted(resource: PublicrouteItem?, route: TranRoute)
    }

    interface Presenter : BasePresenter {

        fun idenStartByMapCenter()

        fun idenDestinationByMapCenter()

        /**
         * The result arrives through onSuccess and may be null; nostraID itself is nullable too.
         */
        fun idenByNostraId(nostraID: String?, onSuccess: (IdenResult?) -> Unit)

        fun setUpdateRoute(isUpdate: Boolean)


        fun drawPrivateOrTruckFromFav(
            location: ArrayList<RouteStop>,
            navType: String,
            isTolway: Boolean, res: RoutesResponse
        )

        fun drawTransportFromFav(
            location: ArrayList<RouteStop>,
            navType: String,
            res: TranspotResponse
        )

        fun setLocationFromMarkOnMap(idenResult: IdenResult)

        fun onFrameBtnClicked()
        fun getDataFromLink()

        fun findCurrentLocationForSaveFavoriteRoute(
            location: Location,
            onSuccess: (IdenResult) -> Unit
        )

        /**
         * The found RouteData is delivered to onSuccess and may be null.
         */
        fun getRouteById(id: String, onSuccess: (RouteData?) -> Unit)

        fun saveTravelType(travelType: String)
        fun saveTolway(tolway: String)

        fun findCurrentLocation()
        fun getCurrentStop(routeType: String): Multipoint
        fun destroy()
        fun setCurrentRouteFav(routeData: RouteData)
        fun tolwayChecked(checked: Boolean)
        fun getCurrentFavId(): String
        fun deleteCurrentFav()
        fun requestShowTopRoute()
        fun requestHideTopRoute()
        fun getBottomRouteHeight(): Int
        fun getTopRouteHeight(): Int
        fun initTopRoute()
        fun favLogging(locFuction: String, action: String, value: String)
        fun isShowTopRoute(): Boolean
        fun isViewDirectionRoute(): Boolean
        fun panToStop()
        /**
         * These signatures match the adapter listener's getTransNaveIconAdapter and
         * getTransNaveColorAdapter, so an implementation can answer those lookups directly.
         */
        fun getTransNaveIcon(naveType: String?) : Int?
        fun getTransNaveColor(naveType: String?,btsColor:String?) : Int?
        fun onViewDirectionRoute(icon: Int?,text: String?, detail: String?,isLast : Boolean?)
        fun hideViewDirectionRoute()
        fun validateAddRoute(onValidate: (Boolean) -> Unit)
        fun setRouteIndexSelect(index: Int)
        fun onFavRoute()
        fun deleteRouteData(
            placeId: String?,
            regId: String?,
            deviceId: String?
        )
        /**
         * The outcome goes to exactly one of two callbacks: onSuccessListener receives the
         * RoutesResponse and onFailureListener the Throwable. checkTranRoute below is the same
         * without a toll flag.
         */
        fun checkRoute(
            location: ArrayList<RouteStop>, navType: String,
            isTroll: Boolean, onSuccessListener: (RoutesResponse) -> Unit,onFailureListener : (Throwable) -> Unit)

        fun checkTranRoute(
            location: ArrayList<RouteStop>,
            navType: String,
            onSuccessListener: (TranspotResponse) -> Unit,
            onFailureListener: (Throwable) -> Unit
        )
        fun getCurrentRouteIndex(): Int
        /**
         * Takes a List of LocationRouteData, unlike the ArrayList<RouteStop> used by the route
         * checks, with travel mode as an Int and toll as a Boolean.
         */
        fun saveFavoriteRoute(
            location: List<LocationRouteData>,
            routeType: String,
            travelMode: Int,
            isToll: Boolean
        )
    }
}
