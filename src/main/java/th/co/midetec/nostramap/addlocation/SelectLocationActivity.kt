/*
 * Hosts a map and an add-location panel so the user can pick a place on the map. onCreate builds
 * the view model, preferences and services first. It then creates the MapFragment with its
 * MapPresenter, then a MapActivityPresenter that hands itself back through setPresenter, and
 * finally adds the AddLocationFragment. On each resume, checkConfig either asks the presenter to
 * reload the layer config or goes straight to checkMapSetting. The reload path comes back through
 * startLoadMap to checkMapSetting, which loads the base map or switches it when the saved language
 * or map type changed. Add-location callbacks are forwarded to mapPresenter; most search and route
 * callbacks do nothing here.
 */
package th.co.midetec.nostramap.addlocation

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.esri.arcgisruntime.geometry.Point
import com.google.gson.Gson

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsPref
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.map.mapActivity.MapActivityContract
import th.co.midetec.nostramap.map.mapActivity.MapActivityPresenter
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.map.mapActivity.MapViewModelFactory
import th.co.midetec.nostramap.map.mapFragment.MapFragment
import th.co.midetec.nostramap.map.mapFragment.MapPresenter
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.SystemConfig
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.AppPreference
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.systemConfig.SystemConfigItem
import th.co.midetec.nostramap.utils.DrawGPLPoint
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

class SelectLocationActivity : AbsBaseActivity(),MapListener, MapActivityContract.View, AddLocationListener {

    private lateinit var userpref: ProfilePreferrence
    /**
     * Assigned only through setPresenter; checkConfig calls it on resume, so it must be set by
     * then.
     */
    private lateinit var presenter: MapActivityContract.Presenter
    private lateinit var systemConfig : SystemConfig
    private lateinit var openLayerPref : OpenLayerPreference
    /**
     * Stays null if createMapFragment fails its cast, and every forwarding call below then does
     * nothing.
     */
    private var mapPresenter: MapPresenter? = null
    lateinit var viewModel: MapViewModel
    /**
     * Nullable, but initInstance assigns it before onCreate force-unwraps it for
     * MapActivityPresenter.
     */
    private var layerConfigPref: LayerConfigPreference? =null
    private var service: Services? = null
    private var gson: Gson? = null

    companion object {
        /**
         * Builds a plain Intent for this screen with no extras.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, SelectLocationActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_location_activity)
        // Order matters: createMapFragment passes the lateinit viewModel into MapPresenter, and
        // MapActivityPresenter force-unwraps service and layerConfigPref set by initInstance.
        initViewModel()
        initInstance()
        createMapFragment()
        MapActivityPresenter(this,service!!,systemConfig,layerConfigPref!!,openLayerPref,RealmRepository(this))
        // After recreation the fragment manager restores the tagged fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getAddLocationFragment()
        }
    }

    private fun initInstance(){
        userpref = ProfilePreferrence(this)
        layerConfigPref = LayerConfigPreference(this)
        service = Services.getInstance(this)
        systemConfig = SystemConfig(this)
        openLayerPref = OpenLayerPreference(this)
        gson = Gson()
    }



    private fun initViewModel() {
        viewModel = ViewModelProvider(
            this,
            MapViewModelFactory(
                this.application
            )
        ).get(MapViewModel::class.java)

        val mapPrefShareMap =
            getSharedPreferences(getString(R.string.sharedpreferences_map_type), Context.MODE_PRIVATE)
        val settingPrefShareMap =
            getSharedPreferences(getString(R.string.sharedpreferences_setting), Context.MODE_PRIVATE)
        // Falls back to MapActivity.lang when no locale is saved; a null result is stored as an
        // empty string.
        val mapLocale = settingPrefShareMap.getString(getString(R.string.key_map_locale), MapActivity.lang)
        val mapType = mapPrefShareMap.getString(getString(R.string.map_key), "StreetMap")
        // Seeds the remembered language and map type so the first checkMapSetting sees no change
        // unless the preferences differ.
        viewModel.mapLanguage = mapLocale ?: ""
        viewModel.mapType = mapType ?: ""
    }

    override fun onResume() {
        super.onResume()
        checkConfig()
    }

    // Reloads the layer config when the server flags a new version or nothing is cached yet.
    private fun checkConfig(){
        var item: SystemConfigItem? = null
        // If the config map is null or lacks this key, nothing further happens: neither a layer
        // reload nor a map check.
        val gfgMap = systemConfig.getSystemConfig("systemConfig")?.filter {
            it.key == "layerconfigversion"
        }
        gfgMap?.let {
            if (it.isNotEmpty()){
                val key = it.getValue("layerconfigversion")
                val lInfo = layerConfigPref?.getList("lInfo")
                // The stored value is turned back into JSON text with toString and parsed by Gson
                // into a SystemConfigItem.
                item = gson?.fromJson(key.toString(),SystemConfigItem::class.java)
                // Example: hasNewUpdate false with cached layer entries goes straight to
                // checkMapSetting; hasNewUpdate true, or a null or empty lInfo list, reloads the
                // config instead.
                if (item?.hasNewUpdate == true || (lInfo == null || lInfo.isEmpty())){
                    presenter.loadLayerConfig()
                }else{
                    checkMapSetting()
                }
            }
        }

    }

    /**
     * Callback from the presenter after a layer config load, which continues into the map check.
     */
    override fun startLoadMap() {
        checkMapSetting()
    }

    override fun onBackPressed() {
        val addLocationFragment =
            supportFragmentManager.findFragmentByTag("ADD_LOCATION") as AddLocationFragment
        // When isFinish is true the graphics are cleared and the activity finishes. onBackPress on
        // the fragment still runs in both cases, and the default back handling is never invoked.
        if (addLocationFragment.isFinish()) {
            clearGraphic()
            finish()
        }
        addLocationFragment.onBackPress()
    }

    override fun hideSearch() {
        mapPresenter?.hideTopSearchLayout()
    }

    override fun setPresenter(presenter: MapActivityContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Reports the view as usable only while the activity is neither finishing nor destroyed.
     */
    override fun isAttach(): Boolean {
        return !isFinishing && !isDestroyed
    }

    /**
     * Re-reads both preference files on every call, so changes made in settings screens are picked
     * up on resume.
     */
    private fun checkMapSetting() {
        val mapPrefShareMap =
            getSharedPreferences(getString(R.string.sharedpreferences_map_type), Context.MODE_PRIVATE)
        val settingPrefShareMap =
            getSharedPreferences(getString(R.string.sharedpreferences_setting), Context.MODE_PRIVATE)
        val mapLocale =
            settingPrefShareMap.getString(getString(R.string.key_map_locale), MapActivity.lang)
        val mapType = mapPrefShareMap.getString(getString(R.string.map_key), "StreetMap")

        // Both differences are computed before the view model is overwritten below; otherwise they
        // would always be false. Example: the view model holds "StreetMap" and the preference now
        // holds another type, so changeMapType is true.
        val changeLanguage = viewModel.mapLanguage != mapLocale
        val changeMapType = viewModel.mapType != mapType
        val appLocale = settingPrefShareMap.getString(getString(R.string.key_language), MapActivity.lang)
        viewModel.appLanguage = appLocale ?: ""
        viewModel.mapLanguage = mapLocale ?: ""
        viewModel.mapType = mapType ?: ""
        // Before the first load, the map is always loaded regardless of any change. Afterwards,
        // the base map is switched only when the language or type differs.
        if (!viewModel.isMapLoaded()) {
            mapPresenter?.loadMap()
        } else if (changeLanguage || changeMapType) {
            mapPresenter?.switchBaseMap()
        }
    }

    override fun setSearchTagMode() {
        mapPresenter?.setTagSearch()
    }

    private fun createMapFragment() {
        // A fragment tagged "MAP" that is not a MapFragment makes the cast throw, and the
        // activity then closes instead of running without a map.
        try {
            // Reuses a MapFragment restored by the fragment manager; a new one is created and
            // placed in the container only when none is tagged "MAP".
            var mapFragment = supportFragmentManager.findFragmentByTag("MAP") as MapFragment?
            mapFragment
                ?: let {
                    mapFragment = MapFragment.newInstance()
                    // commit is asynchronous, so the fragment may not be attached yet when
                    // setNewView receives it below.
                    supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.map_fragment, mapFragment!!, "MAP")
                        .commit()
                }
            // These locals shadow the fields service, openLayerPref, layerConfigPref and
            // viewModel. MapPresenter gets the instances built here, while viewModel is the
            // activity's own object.
            val mPreference = ProfilePreferrence(this)
            val resources = AndroidResources(this)
            val appPreference = AppPreference(this)
            val locationSource = FuseLocationSource.newInstance(this)
            val service = Services.getInstance(this)
            val local = LocalRepository.newInstance(this)
            val openLayerPref = OpenLayerPreference(this)
            val copyDialog = CopyDialog.newInstance(this)
            val myDialog = MyDialog(this)
            val marker = DrawGPLPoint(this)
            val favoriteUtils = FavoriteUtils.getInstance(this)
            val realmRepository = RealmRepository(this)
            val viewModel = this.viewModel
            val layerConfigPref = LayerConfigPreference(this)
            val analyticsPref = AnalyticsPref(this)
            val settingRepo = SettingSharedPre(this)
            mapPresenter = MapPresenter(
                resources,
                locationSource,
                service,
                copyDialog,
                myDialog,
                appPreference,
                mPreference,
                local,
                marker,
                favoriteUtils,
                openLayerPref,
                realmRepository,
                viewModel,
                layerConfigPref,
                analyticsPref,
                settingRepo
            )
            // Binds the presenter to whichever fragment was found or created above.
            mapPresenter!!.setNewView(mapFragment!!)
        } catch (e: ClassCastException) {
            finish()
        }
    }


    override fun clearMapUI() {
        mapPresenter?.setAddLocationMode()
    }

    override fun focusCurrentLocation() {
        mapPresenter?.focusCurrentLocation()
    }

    /**
     * Returns null when no map presenter exists; otherwise it returns the location at the map's
     * centre point.
     */
    override fun getMarkLocation(): Location? {
        return mapPresenter?.getCenterPointLocation(this)
    }

    override fun createMarkPin(location: Location) {
        mapPresenter?.requestMarkPin(location)
    }

    override fun clearGraphic() {
        mapPresenter?.clearGraphic()
    }

    override fun setTouchableMap(isTouchable: Boolean) {
        mapPresenter?.setTouchMap(isTouchable)
    }

    /**
     * Ends the screen without calling clearGraphic, unlike the back-press path.
     */
    override fun onCancelAddLocation() {
        finish()
    }

    override fun addSpecialContentFragment() {

    }

    override fun clearMarkPin() {
        mapPresenter?.clearPinMarkOnMap()
    }

    override fun popUpStack() {

    }

    /**
     * Adds the panel on top of the map container under the tag onBackPressed looks up, and records
     * it on the back stack. onCreate ignores the returned fragment.
     */
    private fun getAddLocationFragment(
        sourcePage: String? = null,
        title: String? = null
    ): AddLocationFragment {
        val addLocationFragment =
            AddLocationFragment.getInstant(
                sourcePage,
                title
            )
        supportFragmentManager
            .beginTransaction()
            .add(R.id.map_fragment, addLocationFragment, "ADD_LOCATION")
            .addToBackStack("EDIT_FAV_FRAGMENT")
            .commit()
        // Increments a counter stored on MapActivity, shared with that screen, once for every
        // panel added here.
        MapActivity.stackCount++
        return addLocationFragment
    }

    /**
     * Search, route, layer and favourite callbacks from the view contracts from here on do nothing
     * in this screen.
     */
    override fun backToSearch(isEdtFocus: Boolean) {

    }

    override fun unHideFeedAndSpec() {

    }

    override fun gotSearchResult(
        searchResult: List<IdenResult>,
        isZoomPoi: Boolean,
        position: Int,
        keyword: String,
        searchAction: Enum<*>?
    ) {

    }

    override fun onSearchBarTouch(searchType: SearchType, searchAction: SearchAction?) {

    }

    override fun clearStack() {

    }

    override fun onOpenOrCloseLayer(layerInfo: LayerInfo, isOpen: Boolean) {

    }

    override fun openLoginActivity(track: String) {

    }

    override fun hideTopRouteLayout() {

    }

    override fun mapSingleTapInRouteMode() {

    }

    override fun setRoutePart(idenResult: IdenResult) {

    }

    override fun clearSearchFragment() {

    }

    override fun setResultItemToRoute(resultItem: ResultItem?) {

    }

    override fun openFeedByAction(layerInfo: LayerInfo?, point: Point?) {

    }

    override fun setHomeWork(idenResult: IdenResult, type: String) {

    }

    override fun setCurrentLocationToRoute() {

    }

    override fun identifyLocationForRoute(lat: Double, lon: Double) {

    }

    override fun openLoginActivityWithTrack(key: String?) {

    }

    override fun showLocationDetailFromClickPoi(idenResult: IdenResult) {

    }

    /**
     * Always reports that no direction route view is shown.
     */
    override fun isViewDirectionRoute(): Boolean {
        return false
    }

    override fun hideViewDirectionRoute() {

    }

    override fun setCurrentLocationToFav(type: String) {

    }

    override fun openMoreSearch() {

    }

    override fun openFavoritePage() {

    }

    override fun searchByCat(catCode: String) {

    }

    override fun onPlaceClickListener(myPlace: TempPlace) {

    }

    override fun onViewDirectionRoute(
        icon: Int?,
        text: String?,
        detail: String?,
        isLast: Boolean?
    ) {

    }

    override fun chengRoute(
        firstRoute: RoutesItem?,
        secondRoute: RoutesItem?,
        route: Route
    ) {

    }

    override fun showRoutePage() {

    }

    override fun inflateRouteFm(locationData: IdenResult?, routeId: String?) {

    }

    override fun setRouteTagMode() {

    }

    override fun showSearchLocationOnMap(lat: Double, lon: Double) {

    }

    override fun showRouteMode(routeId: String) {

    }

    override fun navMarkOnMapPage(searchType: Enum<*>) {

    }

    override fun showAddLocationFromRoute() {

    }

    override fun showSearchResultOnMap(title: String) {

    }

    override fun showPoiOnMap(lat: Double, lon: Double) {

    }

    override fun openNewSByAction() {

    }

    override fun resetMapInsetFromRoute() {

    }

    override fun chengTransRoute(
        firstRoute: PublicrouteItem?,
        secondRoute: PublicrouteItem?,
        route: TranRoute
    ) {

    }

    /**
     * Returns 0 for every type; no icon is looked up here.
     */
    override fun getTransNaveIcon(naveType: String?): Int? {
        return 0
    }

    /**
     * Returns 0 for every type and colour; no colour is resolved here.
     */
    override fun getTransNaveColor(naveType: String, btsColor: String?): Int? {
        return 0
    }

    override fun showTopRouteLayout() {

    }

}
