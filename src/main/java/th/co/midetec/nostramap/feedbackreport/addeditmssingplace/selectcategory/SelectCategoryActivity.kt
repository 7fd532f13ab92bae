/*
 * Shows the category list so the user can pick one category, then hands its code back to the
 * screen that opened this one. On creation it adds a SearchCatFragment built with the
 * "FROM_FEEDBACK" argument, and a SearchCatPresenter that uses that fragment as its view. The
 * activity serves as the MapListener. Only searchByCat and the home button act: the first returns
 * the code as an activity result, and both close the screen. The other callbacks are empty or
 * return null or false.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmssingplace.selectcategory

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.esri.arcgisruntime.geometry.Point
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchCatContract
import th.co.midetec.nostramap.search.SearchCatFragment
import th.co.midetec.nostramap.search.SearchCatPresenter
import th.co.midetec.nostramap.search.SearchType

class SelectCategoryActivity : AbsBaseActivity(), MapListener {

    companion object {
        /**
         * Tag the category fragment is added under, so it can be found through the fragment
         * manager.
         */
        const val SELECT_CAT_TAG = "SELECT_CAT_FRAGMENT"
    }

    /**
     * Set only in openCategoryList and held for the activity's lifetime, which keeps the presenter
     * referenced.
     */
    private var catPresenter: SearchCatPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_category)
        openCategoryList()
    }

    private fun openCategoryList() {
        // The same instance is cast to both Fragment and SearchCatContract.View below, so it must
        // be both or a ClassCastException is thrown.
        val catFm = SearchCatFragment.newInstance("FROM_FEEDBACK")

        val resource = AndroidResources(this)

        // commit schedules the add rather than running it at once, so the fragment may not be
        // attached yet when the presenter is built.
        supportFragmentManager.beginTransaction()
            .add(R.id.select_category_container, catFm as Fragment,
                SELECT_CAT_TAG
            )
            .commit()

        catPresenter = SearchCatPresenter(catFm as SearchCatContract.View, resource)
    }

    /**
     * The chosen code goes under the "category" extra with RESULT_OK before finishing. For
     * example, picking "A01" gives the caller an extra "category" of "A01".
     */
    override fun searchByCat(catCode: String) {
        val intent = Intent()
        intent.putExtra("category", catCode)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Leaving by the up button finishes without setResult, so the caller gets
            // RESULT_CANCELED and no category extra. The item is still passed to the superclass.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }



    // Dont have action
    override fun openNewSByAction() {}
    override fun openMoreSearch() {}
    override fun getTransNaveIcon(naveType: String?): Int? = null
    override fun getTransNaveColor(naveType: String, btsColor: String?): Int? = null
    override fun showRouteMode(routeId: String) {}
    override fun setHomeWork(idenResult: IdenResult, type: String) {}
    override fun setCurrentLocationToRoute() {}
    override fun setCurrentLocationToFav(type: String) {}
    override fun showRoutePage() {}
    override fun navMarkOnMapPage(searchType: Enum<*>) {}
    override fun openFeedByAction(layerInfo: LayerInfo?, point: Point?) {}
    override fun openFavoritePage() {}
    override fun setRoutePart(idenResult: IdenResult) {}
    override fun hideViewDirectionRoute() {}
    /**
     * Reports false for every call, whatever route state the caller holds.
     */
    override fun isViewDirectionRoute() = false
    override fun clearSearchFragment() {}
    override fun popUpStack() {}
    override fun clearStack() {}
    override fun showSearchResultOnMap(title: String) {}
    override fun showPoiOnMap(lat: Double, lon: Double) {}
    override fun showLocationDetailFromClickPoi(idenResult: IdenResult) {}
    override fun showSearchLocationOnMap(lat: Double, lon: Double) {}
    override fun onOpenOrCloseLayer(layerInfo: LayerInfo, isOpen: Boolean) {}
    override fun hideTopRouteLayout() {}
    override fun showTopRouteLayout() {}
    override fun showAddLocationFromRoute() {}
    /**
     * Search results delivered here are dropped. This screen passes on only a category code.
     */
    override fun gotSearchResult(
        searchResult: List<IdenResult>,
        isZoomPoi: Boolean,
        position: Int,
        keyword: String,
        searchAction: Enum<*>?
    ) {}
    override fun onSearchBarTouch(searchType: SearchType, searchAction: SearchAction?) {}
    override fun onPlaceClickListener(myPlace: TempPlace) {}
    override fun openLoginActivity(track: String) {}
    override fun openLoginActivityWithTrack(key: String?) {}
    override fun backToSearch(isEdtFocus: Boolean) {}
    override fun chengRoute(firstRoute: RoutesItem?, secondRoute: RoutesItem?, stopLocation: Route) {}
    override fun onViewDirectionRoute(
        icon: Int?,
        text: String?,
        detail: String?,
        isLast: Boolean?
    ) {}
    override fun chengTransRoute(firstRoute: PublicrouteItem?, secondRoute: PublicrouteItem?, route: TranRoute) {}
    override fun inflateRouteFm(locationData: IdenResult?, routeId: String?) {}
    override fun mapSingleTapInRouteMode() {}
    override fun identifyLocationForRoute(lat: Double, lon: Double) {}
    override fun unHideFeedAndSpec() {}
    override fun addSpecialContentFragment() {}

}
