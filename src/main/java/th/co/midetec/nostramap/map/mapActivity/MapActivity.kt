/*
 * Runs the map screen and coordinates the map presenter with a set of overlay fragments: search,
 * category search, routing, favourites, favourite edit, mark-on-map, special content, feed and
 * add-location. All of these overlays are placed in the one map container. Each fragment reports
 * back through a listener interface that the activity implements; the activity then adds, hides,
 * shows, pops or removes tagged fragments and forwards the event to the matching presenter, which
 * it builds next to the fragment. The presenter fields and the companion stackCount are shared
 * state: a presenter field is replaced each time its fragment is opened through its opener, and
 * stackCount goes up on most overlay opens and is drained by popAllStack. onCreate must finish
 * building the map presenter before callbacks arrive, and onResume rechecks the layer config and
 * the locale every time the screen comes back.
 */
package th.co.midetec.nostramap.map.mapActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy

import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.addlocation.AddLocationFragment
import th.co.midetec.nostramap.addlocation.AddLocationListener
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.favourite.FavoriteListener
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.FavouriteFragment
import th.co.midetec.nostramap.favourite.FavouritePresenter
import th.co.midetec.nostramap.favourite.edit.EditFavListener
import th.co.midetec.nostramap.favourite.edit.FavouriteEditFragment
import th.co.midetec.nostramap.favourite.edit.FavouriteEditPresenter
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsPref
import th.co.midetec.nostramap.login.LoginActivity
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapFragment.MapFragment
import th.co.midetec.nostramap.map.mapFragment.MapModel
import th.co.midetec.nostramap.map.mapFragment.MapPresenter
import th.co.midetec.nostramap.map.mapFragment.markonmap.MarkOnMapFragment
import th.co.midetec.nostramap.map.mapFragment.markonmap.MarkOnMapListener
import th.co.midetec.nostramap.map.mapFragment.markonmap.MarkOnMapPresenter
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.NostraPoint
import th.co.midetec.nostramap.model.PanData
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
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.AppPreference
import th.co.midetec.nostramap.news.NewsActivity
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.RouteFMListener
import th.co.midetec.nostramap.routing.RoutePreference
import th.co.midetec.nostramap.routing.RoutingFragment
import th.co.midetec.nostramap.routing.RoutingPresenter
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchCatFragment
import th.co.midetec.nostramap.search.SearchCatPresenter
import th.co.midetec.nostramap.search.SearchFragment
import th.co.midetec.nostramap.search.SearchPreference
import th.co.midetec.nostramap.search.SearchPresenter
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.specialContent.SpecialContentFragment
import th.co.midetec.nostramap.specialContent.SpecialContentListener
import th.co.midetec.nostramap.specialContent.SpecialContentPresenter
import th.co.midetec.nostramap.specialContent.feed.FeedListener
import th.co.midetec.nostramap.specialContent.feed.SpecialContentFeedFragment
import th.co.midetec.nostramap.specialContent.feed.SpecialContentFeedPresenter
import th.co.midetec.nostramap.systemConfig.SystemConfigItem
import th.co.midetec.nostramap.utils.DrawGPLPoint
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.EditFavDialog
import th.co.midetec.nostramap.view.dialog.MyDialog
import th.co.midetec.nostramap.view.dialog.OneButtonDialog

class MapActivity : AbsBaseActivity(), MapActivityContract.View, MapListener,
        RouteFMListener, FavoriteListener, EditFavListener, MarkOnMapListener, SpecialContentListener, FeedListener,
        AddLocationListener {


    /**
     * This is assigned in onCreate, through setPresenter.
     * checkConfig in onResume reads it.
     */
    private lateinit var presenter: MapActivityContract.Presenter


    /**
     * Assigned in createMapFragment and later passed to the favourite, favourite-edit and feed
     * presenters. Reading it before createMapFragment has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localRepo: LocalRepository
    /**
     * Stays null until createMapFragment builds it, and stays null if that method finishes the
     * activity on a ClassCastException. Every call site uses ?., so map calls made before then are
     * silently skipped.
     */
    private var mapPresenter: MapPresenter? = null
    /**
     * Replaced whenever onSearchBarTouch adds a new SearchFragment. When an existing hidden search
     * fragment is shown again instead, the earlier presenter stays in place.
     */
    private var searchPresenter: SearchPresenter? = null
    private var catPresenter: SearchCatPresenter? = null
    /**
     * Built only in inflateRouteFm. Any routing callback that arrives before a route fragment has
     * been opened does nothing.
     */
    private var routingPresenter: RoutingPresenter? = null
    private var favoritePresenter: FavouritePresenter? = null
    private var editFavoritePresenter: FavouriteEditPresenter? = null
    /**
     * Created in createMapFragment and handed to MapPresenter. inflateRouteFm later points this
     * field at a new MyDialog, which does not change the instance MapPresenter already received.
     */
    private lateinit var warningDialog: MyDialog
    /**
     * Assigned only in onSpecialContentClick. onActivityResult result codes 80 and 77, and
     * clickSaveOnFeed, read it, so those paths need a feed to have been opened first in this
     * activity instance.
     */
    private lateinit var feedPresenter: SpecialContentFeedPresenter


    private lateinit var preference: AppPreference
    /**
     * clickSaveOnFeed treats a non-empty stored USER_PROFILE value as the logged-in state.
     */
    private var userpref: ProfilePreferrence? = null
    private var layerConfigPref: LayerConfigPreference? = null
    /**
     * checkConfig reads only its "layerconfigversion" entry.
     */
    private var systemConfig: SystemConfig? = null
    /**
     * onSearchBarTouch and inflateRouteFm reassign it to a fresh FuseLocationSource. MapPresenter
     * keeps the instance it got in createMapFragment.
     */
    private lateinit var location: FuseLocationSource
    /**
     * Several methods recreate it just before passing it on with !!, so it is non-null at each of
     * those calls.
     */
    private var resource: AndroidResources? = null
    private lateinit var service: Services
    /**
     * Holds the map language, map type, loaded flag and selected location. checkMapSetting
     * compares these values against the preferences to choose between a full load and a basemap
     * switch.
     */
    lateinit var viewModel: MapViewModel
    /**
     * openFeedByAction stores a layer's JSON here under its lyrTblName before opening that layer.
     */
    private var openLayerPref: OpenLayerPreference? = null
    /**
     * Used only by checkConfig to parse the config entry into a SystemConfigItem.
     */
    private var gson: Gson? = null


    companion object {
        /**
         * Lives in the companion, so the value is shared by all instances and survives activity
         * recreation. Only onRouteListClick writes it.
         */
        private var CURRENT_SEARCH_TYPE = SearchType.NONE
        /**
         * Incremented by the fragment openers, including the favourite, edit, mark-on-map, special
         * and feed getters even when they reuse an already tagged fragment. popAllStack pops once
         * per count. Because it is static, it is not reset when the activity is recreated.
         */
        var stackCount = 0

        /**
         * onCreate compares this intent extra with ADD_LOCATION to decide whether to open the
         * add-location page on a fresh start.
         */
        const val ACTION_KEY = "action_key"
        private const val MAP_HYBRID = "HybridImagery"
        /**
         * Default map type used when the map-type preference holds no value.
         */
        const val MAP_STREET = "StreetMap"


        /**
         * Each overlay is added using the same string as both its fragment tag and its back-stack
         * name, so one constant identifies it in findFragmentByTag and in the back stack.
         */
        const val MAIN_FAV_TAG = "MAIN_FAV_FRAGMENT"
        const val EDIT_FAV_TAG = "EDIT_FAV_FRAGMENT"
        const val MAP_FRAGMENT_TAG: String = "MAP_FRAGMENT"
        const val SEARCH_FRAGMENT_TAG: String = "SEARCH_FRAGMENT"
        const val MARK_MAP_TAG: String = "MARK_ON_MAP_FRAGMENT"
        const val ROUTE_FRAGMENT_TAG: String = "ROUTE_FRAGMENT"
        const val SEARCH_CAT_TAG: String = "SEARCH_CAT_FRAGMENT"
        const val SPECIAL_TAG: String = "SPRCIAL_CONTENE_FRAGMENT"
        const val FEED_TAG: String = "FEED_FRAGMENT"
        /**
         * Value of the ACTION_KEY extra that makes onCreate open the add-location page.
         */
        const val ADD_LOCATION: String = "add location"
        const val ADD_LOCATION_TAG: String = "ADD_LOCATION"

        /**
         * Preference key that clickSaveOnFeed reads to decide whether a user is logged in.
         */
        private const val USER_PROFILE = "user"
        /**
         * Key passed to SystemConfig.getSystemConfig in checkConfig.
         */
        const val allConfigKey = "systemConfig"

        /**
         * Holds "th" or "en" once initLang has run, and is empty before that. Because it sits in
         * the companion, it is shared across instances.
         */
        var lang: String = ""


        /**
         * Carries no extras, so onCreate reads ACTION_KEY as "" and does not open add-location.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, MapActivity::class.java)
        }
    }

    override fun setPresenter(presenter: MapActivityContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Returns false once finish() has been called or the activity is otherwise finishing.
     */
    override fun isAttach(): Boolean {
        return !isFinishing
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        // This setup, including the presenter, runs on every create.
        // initLang must come first because initViewModel falls back to lang for the map
        // locale. initInstance must run before createMapFragment because MapPresenter
        // dereferences userpref and needs service.
        initLang()
        initViewModel()
        initInstance()
        createMapFragment()
        // the presenter registers itself through setPresenter
        MapActivityPresenter(this, service, systemConfig!!, layerConfigPref!!, openLayerPref!!, RealmRepository(this))

        //notification check--------------------------------------
        Log.i("token", FirebaseInstallations.getInstance().getToken(false).toString())
        // The setting is re-applied on every create: a true stored value subscribes to the "news"
        // topic and a false one unsubscribes.
        val pref = SettingSharedPre(this)
        val hasNotification = pref.readBool(R.string.key_notification)
        if (hasNotification) {
            FirebaseMessaging.getInstance().subscribeToTopic("news")

        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("news")
        }
        // A null intent or a missing extra both give "", which never equals ADD_LOCATION.
        val action = intent?.getStringExtra(ACTION_KEY) ?: ""
        // On recreation the fragment manager restores the add-location fragment by itself. Without
        // the null-state check, a second copy would be added on top of it.
        if (savedInstanceState == null && action == ADD_LOCATION) {
            initAddLocation()
        }

    }

    /**
     * When a new intent reaches the running activity, this reads the levels of detail from the
     * first basemap layer and passes them to mapPresenter.checkAction. A vector tiled layer
     * supplies them through sourceInfo and a raster tiled layer through tileInfo. An empty
     * basemap, a missing map view or any other layer type does nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val mMapView: MapView? = findViewById(R.id.mMap_view)
        val layerList = mMapView?.map?.basemap?.baseLayers
        if (layerList?.isNotEmpty() == true) {
            when (val layer = layerList[0]) {
                is ArcGISVectorTiledLayer -> {
                    val levelsOfDetail = layer.sourceInfo?.levelsOfDetail
                    if (levelsOfDetail != null) mapPresenter?.checkAction(levelsOfDetail)

                }
                is ArcGISTiledLayer -> {
                    val levelsOfDetail = layer.tileInfo?.levelsOfDetail
                    if (levelsOfDetail != null) mapPresenter?.checkAction(levelsOfDetail)
                }
            }
        }
    }


    /**
     * Opens add-location with no source page or title and ignores the returned fragment.
     */
    private fun initAddLocation() {
        getAddLocationFragment()

    }

    /**
     * A device set to Thai keeps "th". Any other language switches the process-wide default Locale
     * to English and stores "en". For example, a device in "fr" ends with Locale.getDefault()
     * reporting "en" and lang set to "en".
     */
    private fun initLang() {
        MapActivity.lang =
                if (Locale.getDefault().language == "th") {
                    Locale("th").language
                } else {
                    val locale = Locale("en")
                    Locale.setDefault(locale)
                    Locale("en").language
                }

    }

    /**
     * Services comes from getInstance, so the same shared object is passed to every presenter
     * built here.
     */
    private fun initInstance() {

        userpref = ProfilePreferrence(this)
        layerConfigPref = LayerConfigPreference(this)
        service = Services.getInstance(this)
        systemConfig = SystemConfig(this)
        openLayerPref = OpenLayerPreference(this)
        gson = Gson()
    }

    /**
     * ViewModelProvider returns the same MapViewModel across configuration changes of this
     * activity. The map locale defaults to lang and the map type to MAP_STREET; a null stored
     * value becomes "".
     */
    private fun initViewModel() {
        // Get the ViewModel.
        val viewModelFactory: MapViewModelFactory =
                MapViewModelFactory(application)
        viewModel =
                ViewModelProvider(this, viewModelFactory).get(MapViewModel::class.java)

        val pref = getSharedPreferences(getString(R.string.sharedpreferences_map_type), MODE_PRIVATE)
        val mapLocale = getSharedPreferences(getString(R.string.sharedpreferences_setting), MODE_PRIVATE)
                .getString(getString(R.string.key_map_locale), MapActivity.lang)
        val mapType = pref.getString(getString(R.string.map_key), MAP_STREET)
        viewModel.apply {
            mapLanguage = mapLocale ?: ""
            this.mapType = mapType ?: ""
        }
        // A view model kept across a recreation says loaded, but the new map view has no map yet.
        viewModel.setMapLoaded(false)

    }


    /**
     * Reuses a MapFragment already in map_container, such as one restored after recreation, and
     * otherwise adds a new one. It then builds the helpers and MapPresenter and binds the
     * presenter to the fragment through setNewView. If the container holds a fragment of a
     * different type, the cast throws ClassCastException, the activity finishes and mapPresenter
     * stays null.
     */
    private fun createMapFragment() {
        try {
            var mapFragment: MapFragment? = supportFragmentManager
                    .findFragmentById(R.id.map_container) as MapFragment?

            if (mapFragment == null) {
                mapFragment = MapFragment.newInstance()
                supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.map_container, mapFragment)
                        .commit()
            }

            resource = AndroidResources(this)
            preference = AppPreference(this)
            location = FuseLocationSource.newInstance(this)
            localRepo = LocalRepository.newInstance(this)
            val openLayerPreference = OpenLayerPreference(this)
            val copyDialog: CopyDialog = CopyDialog.newInstance(this)
            warningDialog = MyDialog(this)
            val drawPoint: DrawGPLPoint = DrawGPLPoint(this)
            val favUtils = FavoriteUtils.getInstance(this)

            mapPresenter = MapPresenter(resource!!, location, service, copyDialog, warningDialog, preference, userpref!!,
                    localRepo, drawPoint, favUtils, openLayerPreference, RealmRepository(this), viewModel, LayerConfigPreference(this),
                    AnalyticsPref(this), SettingSharedPre(this))

            mapFragment?.let {
                mapPresenter?.setNewView(it)
            }
        } catch (e: ClassCastException) {
            finish()
        }

    }


    /**
     * Contract callback whose only effect is to run checkMapSetting.
     */
    override fun startLoadMap() {
        checkMapSetting()
    }


    /**
     * Runs on every resume. When the device language no longer matches lang, it recomputes lang,
     * writes it into the resources configuration and tells the map presenter. For example, with
     * lang "en" and the device switched to Thai, lang becomes "th" and the map is notified. A
     * device in "fr" already reports "en" after initLang, so no change is seen.
     */
    private fun checkLocale() {

        if (MapActivity.lang != Locale.getDefault().language) {
            initLang()
            val resources = resources
            val configuration = resources.configuration
            configuration.locale = Locale(MapActivity.lang)
            resources.updateConfiguration(configuration, null)
            mapPresenter?.onLanguageChanged()
        }
    }

    /**
     * Reads the map locale and type from preferences and copies them into the view model. If the
     * map has not loaded yet it calls loadMap; otherwise it switches the basemap only when the
     * locale or the type changed. For example, a view-model type of "StreetMap" and a preference
     * of "HybridImagery" give isTypeChange true and lead to switchBaseMap.
     */
    private fun checkMapSetting() {
        val pref = getSharedPreferences(getString(R.string.sharedpreferences_map_type), MODE_PRIVATE)
        val languagePre = getSharedPreferences(getString(R.string.sharedpreferences_setting), MODE_PRIVATE)
        val mapLocale = languagePre.getString(getString(R.string.key_map_locale), MapActivity.lang)
        val mapType = pref.getString(getString(R.string.map_key), MAP_STREET)
        // Both comparisons are taken before the apply block below overwrites the view model. Taken
        // afterwards, they would always be false and the basemap would never switch.
        val isLocaleChange = viewModel.getMapLanguage() != mapLocale
        val isTypeChange = viewModel.getMapType() != mapType

        viewModel.apply {
            //set value to viewModel.
            appLanguage = languagePre.getString(getString(R.string.key_language), MapActivity.lang) ?: ""
            mapLanguage = mapLocale ?: ""
            this.mapType = mapType ?: ""
        }


        if (!viewModel.isMapLoaded()) {
            mapPresenter?.loadMap()
        } else {
            if (isLocaleChange || isTypeChange) {
                mapPresenter?.switchBaseMap()
            }
        }
    }


    /**
     * The toolbar home button goes through the same back handling as the hardware back key, and
     * super is still called for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun setRouteTagMode() {
        mapPresenter?.setTagRoute()
    }

    override fun resetMapInsetFromRoute() {
        mapPresenter?.resetMapInset()
    }


    /**
     * Checks the tagged overlays in a fixed priority and acts only on the first one that matches,
     * so the order of the branches decides which overlay a back press closes. Here feedFM holds
     * the SPECIAL_TAG fragment and feedPoiFM holds the FEED_TAG fragment. When nothing matches,
     * mapPresenter.doubleBackPress runs.
     */
    override fun onBackPressed() {


        val fm = supportFragmentManager
        val searchFM = fm.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        val searchCatFM = fm.findFragmentByTag(SEARCH_CAT_TAG)
        val routeFM = fm.findFragmentByTag(ROUTE_FRAGMENT_TAG)
        val favFM = fm.findFragmentByTag(MAIN_FAV_TAG)
        val editFavFM = fm.findFragmentByTag(EDIT_FAV_TAG)
        val markOnMapFM = fm.findFragmentByTag(MARK_MAP_TAG)
        val feedFM = fm.findFragmentByTag(SPECIAL_TAG)
        val feedPoiFM = fm.findFragmentByTag(FEED_TAG)
        val addLocationFM = fm.findFragmentByTag(ADD_LOCATION_TAG)


        // Case of add-location opened over search. When its isFinish() is true, the entry is
        // popped and the search, favourite and route overlays and route mode are restored.
        // onBackPress is called on the fragment in both cases.
        if (searchFM != null && searchFM.isAdded && addLocationFM != null && addLocationFM.isAdded) {
            val addLocationFragment = addLocationFM as AddLocationFragment
            if (addLocationFragment.isFinish()) {
                super.onBackPressed()
                mapPresenter?.clearMapTag()
                showSearchFragment()
                showFavFragment()
                showRouteFragment()
                clearGraphic()
                mapPresenter?.setRouteMode()
            }
            addLocationFragment.onBackPress()
        } else if (searchCatFM != null && searchCatFM.isAdded) {
            super.onBackPressed()
        } else if (routeFM != null && routeFM.isAdded) {
            if (searchFM != null && searchFM.isVisible) {
                supportFragmentManager.beginTransaction().remove(searchFM).commit()
                mapPresenter?.setTagMap("TAG_ROUTE")

            } else {
                routingPresenter?.onBackPress()
            }
        } else if (feedPoiFM != null && feedPoiFM.isAdded) {
            if (feedPoiFM.isVisible) {
                mapPresenter?.onBackFromFeed()
                super.onBackPressed()
            } else {
                unHideFeedAndSpec()
            }
        } else if (feedFM != null && feedFM.isAdded) {
            super.onBackPressed()
        } else if (markOnMapFM != null && markOnMapFM.isAdded) {
            onReMoveMarkOnMap()
            mapPresenter?.clearMapTag()
            showSearchFragment()
            showFavFragment()
            showRouteFragment()
        } else if (searchFM != null && searchFM.isAdded) {
            // A visible search is popped. When the map is in TAG_SEARCH mode and no route is open,
            // it is removed first and the temp mode is cleared. A hidden search, meaning results
            // are showing on the map, goes back through the map presenter and shows the search
            // panel only when no search remains.
            if (searchFM.isVisible) {
                if (routeFM != null && routeFM.isAdded) {
                    mapPresenter?.setRouteMode()
                } else {
                    if (mapPresenter?.getTmpMode() == "TAG_SEARCH") {
                        removeSearchFragment()

                        mapPresenter?.onBackBtnClicked()
                        mapPresenter?.clearTempMode()
                    }
                }
                super.onBackPressed()
                mapPresenter?.showSearchPanel()
            } else {
                mapPresenter?.onBackBtnClicked()
                if (mapPresenter?.isHasSearch() != true) {
                    mapPresenter?.showSearchPanel()
                }
            }
        } else if (editFavFM != null && editFavFM.isAdded) {
            super.onBackPressed()
        } else if (favFM != null && favFM.isAdded) {
            removeFavFragment()
            mapPresenter?.showSearchPanel()
            super.onBackPressed()
        } else if (addLocationFM != null && addLocationFM.isAdded) {
            val addLocationFragment = addLocationFM as AddLocationFragment
            if (addLocationFragment.isFinish()) {
                clearGraphic()
                finish()
            }
            addLocationFragment.onBackPress()
        } else {
            mapPresenter?.doubleBackPress()
        }
    }


    /**
     * A cancel from add-location follows exactly the same path as a back press.
     */
    override fun onCancelAddLocation() {
        onBackPressed()
    }


    /**
     * Builds a new SearchFragment on every call but does not always add it. It is added, with a
     * new SearchPresenter, when no search is open, when the map is in TAG_SEARCH mode, or when the
     * type is a route search type. For example, a plain search type while an earlier search is
     * hidden just shows the existing search through backToSearch(true) and discards the new
     * fragment.
     */
    override fun onSearchBarTouch(searchType: SearchType, searchAction: SearchAction?) {
        val fm = SearchFragment.newInstance(searchType, searchAction)
        val preference = SearchPreference(this)
        resource = AndroidResources(this)
        location = FuseLocationSource.newInstance(this)
        val repo: LocalRepository = LocalRepository(this)

        val model: MapModel = MapModel.newInstance(this)
        val searchFM = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)

        if (searchFM != null && searchFM.isAdded) {

            if (mapPresenter?.getTmpMode() == "TAG_SEARCH" || searchType == SearchType.ROUTE_SEARCH_DESTINATION || searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_CURRENT) {
                supportFragmentManager.beginTransaction().add(R.id.map_container, fm, SEARCH_FRAGMENT_TAG)
                        .addToBackStack(SEARCH_FRAGMENT_TAG).commit()
                searchPresenter = SearchPresenter(fm, resource!!, location, model, preference, service, repo)
                stackCount += 1
            } else {
                if (searchFM.isHidden) {
                    mapPresenter?.setEmptyMap()
                    searchPresenter?.isVoiceSearch(searchType)
                    backToSearch(true)
                }

            }

        } else {

            supportFragmentManager.beginTransaction().add(R.id.map_container, fm, SEARCH_FRAGMENT_TAG)
                    .addToBackStack(SEARCH_FRAGMENT_TAG).commit()
            searchPresenter = SearchPresenter(fm, resource!!, location, model, preference, service, repo)
            stackCount += 1
        }

    }


    /**
     * Acts only when more than the map fragment is present. It removes the first tagged overlay it
     * finds in this order: category search, search, route, add-location. It uses plain remove
     * transactions rather than popping, so the back-stack entries that added these fragments stay
     * recorded.
     */
    override fun popUpStack() {
        val fm = supportFragmentManager
        if (fm.fragments.size > 1) {


            if (fm.findFragmentByTag(SEARCH_CAT_TAG) != null) {
                val fragment = fm.findFragmentByTag(SEARCH_CAT_TAG)


                if (fragment != null && fragment.isAdded) {

                    supportFragmentManager.beginTransaction().remove(fragment).commit()

                }


            } else if (fm.findFragmentByTag(SEARCH_FRAGMENT_TAG) != null) {
                val fragment = fm.findFragmentByTag(SEARCH_FRAGMENT_TAG)


                // If a search tag is found but that fragment is not added, the route fragment is
                // removed instead.
                if (fragment != null && fragment.isAdded) {

                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                    mapPresenter?.showSearchPanel()

                } else {
                    removeRouteFragment()
                }

            } else if (fm.findFragmentByTag(ROUTE_FRAGMENT_TAG) != null) {
                removeRouteFragment()

            } else if (fm.findFragmentByTag(ADD_LOCATION_TAG) != null) {
                val fragment = fm.findFragmentByTag(ADD_LOCATION_TAG)
                if (fragment != null && fragment.isAdded) {

                    supportFragmentManager.beginTransaction().remove(fragment).commit()


                }
            }
        }
    }

    private fun removeRouteFragment() {
        val fm = supportFragmentManager
        val fragment = fm.findFragmentByTag(ROUTE_FRAGMENT_TAG)

        if (fragment != null && fragment.isAdded) {

            supportFragmentManager.beginTransaction().remove(fragment).commit()


        }
    }


    /**
     * Clears earlier graphics and view-model data so that old results do not mix with new ones.
     * Route search types hide the route and open add-location titled with the keyword; other types
     * put the keyword in the search bar. The results are drawn before the search fragment is
     * hidden and the map is tagged as search.
     */
    override fun gotSearchResult(searchResult: List<IdenResult>, isZoomPoi: Boolean, position: Int, keyword: String, searchType: Enum<*>?) {

        clearGraphic()
        viewModel.clearData()

        if (searchType == SearchType.ROUTE_SEARCH_START || searchType == SearchType.ROUTE_SEARCH_DESTINATION || searchType == SearchType.ROUTE_CURRENT) {
            hideRouteFragment()
            showSearchResultOnMap(keyword)
            mapPresenter?.hideSearchLayout()
        } else {
            mapPresenter?.setSearchBarTitle(keyword)

        }

        mapPresenter?.showSearchResultOnMap(searchResult, isZoomPoi, position)
        hideSearchFragment()
        mapPresenter?.setTagSearch()

    }

    /**
     * Acts only when the fragment is visible, and showSearchFragment below only when it is hidden,
     * so repeated calls commit no extra transactions.
     */
    private fun hideSearchFragment() {
        val fm = supportFragmentManager
        val searchFM = fm.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (searchFM != null && searchFM.isVisible) {
            supportFragmentManager.beginTransaction().hide(searchFM).commit()
        }

    }

    private fun showSearchFragment() {
        val fm = supportFragmentManager
        val searchFM = fm.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (searchFM != null && searchFM.isHidden) {
            supportFragmentManager.beginTransaction().show(searchFM).commit()
        }

    }

    /**
     * Shows the search fragment whatever its current state. isEdtFocus additionally puts the
     * current search presenter into text-change mode.
     */
    override fun backToSearch(isEdtFocus: Boolean) {
        mapPresenter?.clearMapTag()
        val fragment = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().show(fragment).commit()

            if (isEdtFocus) {
                searchPresenter?.changeToTextChangeMode()
            }

        }
    }

    /**
     * Adds the category fragment to the back stack but, unlike most openers, does not increment
     * stackCount.
     */
    override fun openMoreSearch() {
        val fm = SearchCatFragment.newInstance()
        resource = AndroidResources(this)
        supportFragmentManager.beginTransaction().add(R.id.map_container, fm, SEARCH_CAT_TAG)
                .addToBackStack(SEARCH_CAT_TAG).commit()
        catPresenter = SearchCatPresenter(fm, resource!!)
    }


    /**
     * Starts login with request code 70 and a slide animation. onActivityResult dispatches on the
     * returned result code, not on the request code.
     */
    override fun openLoginActivity(track: String) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("track", track)
        startActivityForResult(intent, 70)
        this.overridePendingTransition(R.anim.in_left_to_right, R.anim.out_left_to_right)
    }

    /**
     * The key must be non-null, because !! throws otherwise.
     */
    override fun openLoginActivityWithTrack(key: String?) {
        openLoginActivity(key!!)
    }

    /**
     * Only the result code selects the follow-up action, so any activity returning one of these
     * codes triggers it. Codes 80 and 77 need feedPresenter to be initialised. Codes not listed
     * here, such as a cancel, do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {

            81 -> {
                routingPresenter?.onFavRoute()
            }
            79 -> {
                openFavoritePage()
            }
            80 -> {
                feedPresenter.loginSucceed(true)
            }
            77 -> {
                feedPresenter.clearTempFeed()
            }
            78 -> {
                mapPresenter?.onLoginSucceed()
            }
            82 -> {
                mapPresenter?.showMaxPoi()
            }
            83 -> {
                OneButtonDialog.alertMaxRoute(this)
            }
        }
    }


    /**
     * Pops the category fragment's entry first so the search fragment is on top again, then hands
     * the code to the current search presenter.
     */
    override fun searchByCat(catSearch: String) {
        super.onBackPressed()
        searchPresenter?.setCatCode(catSearch)
    }


    /**
     * searchType must be non-null. It is recorded in CURRENT_SEARCH_TYPE and then opens search the
     * same way as a search-bar touch.
     */
    override fun onRouteListClick(searchType: SearchType?) {
        CURRENT_SEARCH_TYPE = searchType!!
        onSearchBarTouch(searchType, null)

    }

    /**
     * text, detail and point must be non-null. The list entry is selected, its point is drawn and
     * the map zooms to it, in that order.
     */
    override fun onDirectionsListClick(icon: Int?, text: String?, detail: String?, point: Point?, isLast: Boolean?) {
        mapPresenter?.onClickListDirections(icon, text!!, detail!!, point!!, isLast)
        mapPresenter?.onDrawSelectPointDirections(point!!)
        mapPresenter?.zoomInCallOut(point!!)
    }


    /**
     * Puts the screen into route mode by removing search and add-location, hiding favourites and
     * showing route. A non-null item is converted into an IdenResult; a missing name becomes ""
     * and a missing coordinate becomes 0.0. The view-model data is cleared after the conversion.
     */
    override fun setResultItemToRoute(resultItem: ResultItem?) {
        removeSearchFragment()
        hideFavFragment()
        mapPresenter?.setRouteMode()
        showRouteFragment()
        removeAddLocationFragment()

        clearGraphic()
        if (resultItem != null) {
            val result = IdenResult()
            result.run {
                name_L = resultItem.nameL ?: ""
                name_E = resultItem.nameE ?: ""
                lat = resultItem.lat?.toDouble() ?: 0.0
                lon = resultItem.lon?.toDouble() ?: 0.0
            }

            routingPresenter?.setLocationFromMarkOnMap(result)

        }

        viewModel.clearData()
    }

    /**
     * Asks routing for the current location and removes any added search fragment.
     */
    override fun setCurrentLocationToRoute() {
        routingPresenter?.findCurrentLocation()
        val searchFM = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (searchFM != null && searchFM.isAdded) {
            supportFragmentManager.beginTransaction().remove(searchFM).commit()
        }
    }

    /**
     * Hides the other overlays and opens add-location with the "route" source page.
     */
    override fun showAddLocationFromRoute() {
        hideSearchFragment()
        hideFavFragment()
        hideRouteFragment()
        getAddLocationFragment("route")
    }


    /**
     * When a search is active, the coordinates come from the first latLonRoute1 point, which puts
     * y into lat and x into lon; with no point both become 0.0. The data and the route ID travel
     * to RoutingFragment in its arguments bundle.
     */
    override fun inflateRouteFm(locationData: IdenResult?, routeId: String?) {
        location = FuseLocationSource.newInstance(this)
        resource = AndroidResources(this)
        val bundle = Bundle()
        if (mapPresenter?.isHasSearch() == true) {
            val point: NostraPoint? = locationData?.latLonRoute1?.firstOrNull()
            locationData?.lat = point?.y ?: 0.0
            locationData?.lon = point?.x ?: 0.0
        }
        bundle.putSerializable("add route location", locationData)
        bundle.putString("route ID", routeId)
        val rtFragment = RoutingFragment.newInstance()
        rtFragment.arguments = bundle

        val routePreference = RoutePreference(this)
        val mapModel = MapModel.newInstance(this)
        warningDialog = MyDialog(this)
        // A pin placed by touching the map selects the route-specific map clearing; otherwise the
        // map is cleared normally.
        if (mapPresenter?.checkPinOnTouchGraphic() == true) {
            mapPresenter?.setEmptyMapForRoute()
        } else {
            mapPresenter?.setEmptyMap()
        }
        val favUtil: FavoriteUtils = FavoriteUtils.getInstance(this)

        routingPresenter = RoutingPresenter(rtFragment, routePreference, service, LocalRepository(this)
                , location, resource!!, mapModel, favUtil)

        supportFragmentManager
                .beginTransaction()
                .add(R.id.map_container, rtFragment, ROUTE_FRAGMENT_TAG).addToBackStack(ROUTE_FRAGMENT_TAG)
                .commit()

        stackCount += 1

    }

    /**
     * stopLocation must be non-null.
     */
    override fun onGotPinPoint(stopLocation: Route?) {
        mapPresenter?.setRouePin(stopLocation!!)
    }

    override fun onGotTransPinPoint(stopLocation: TranRoute?) {
        mapPresenter?.setTransRouePin(stopLocation!!)
    }

    /**
     * Passes the POI to routing and removes any search fragment that was used to pick it.
     */
    override fun setRoutePart(idenResult: IdenResult) {
        routingPresenter?.setPoi(idenResult)
        val searchMP = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (searchMP != null && searchMP.isAdded) {
            supportFragmentManager.beginTransaction().remove(searchMP).commit()
        }

    }

    /**
     * Ignored while the map is in directions mode. The first press while the top route layout is
     * hidden brings it back and pans to the stop; a press while it is shown cancels the route.
     */
    override fun onCancelClick() {
        if (mapPresenter?.onDirectionsMode() != true) {
            when {
                routingPresenter?.isShowTopRoute() == false -> {
                    routingPresenter?.requestShowTopRoute()
                    routingPresenter?.panToStop()
                }
                else -> cancelRout()
            }
        }

    }

    /**
     * Tears the route down and restores the state that came before it. The search fragment is kept
     * only when the map's temp mode is TAG_SEARCH, so earlier results stay available.
     */
    private fun cancelRout() {
        mapPresenter?.resetMapInset()
        mapPresenter?.clearMapTag()
        removeRouteFragment()
        mapPresenter?.routeCancel()
        showBeforeIden()
        showFavFragment()
        mapPresenter?.setShowIndoor()
        mapPresenter?.showBottomSheetMap()
        if (mapPresenter?.getTmpMode() != "TAG_SEARCH") {
            removeSearchFragment()
        }
    }

    /**
     * Shows a hidden feed and then pops the top back-stack entry. Nothing happens when no feed is
     * tagged.
     */
    private fun showFeedFragment() {
        val fm = supportFragmentManager
        val poiFM = fm.findFragmentByTag(FEED_TAG)
        if (poiFM != null) {
            if (poiFM.isHidden) {
                supportFragmentManager.beginTransaction().show(poiFM).commit()
            }
            super.onBackPressed()

        }


    }

    /**
     * Brings back the feed when the map bottom sheet is active, or the touched pin and its bottom
     * sheet when a pin exists.
     */
    private fun showBeforeIden() {
        if (mapPresenter?.checkBottomSheetMap() == true) {
            showFeedFragment()

        } else {
            if (mapPresenter?.checkPinOnTouchGraphic() == true) {
                mapPresenter?.showPinOnTouchGraphic()
                mapPresenter?.showBottomSheetMap()

            }


        }
    }

    override fun setSearchTagMode() {
        mapPresenter?.setTagSearch()
    }


    override fun clearRouteGraphic() {
        mapPresenter?.clearRouteResult()

    }

    /**
     * Draws both routes, then draws direction points only for the first one.
     */
    override fun onGotRouteResult(routeResult: RoutesItem?, secondResult: RoutesItem?) {

        mapPresenter?.drawRouteResult(routeResult, secondResult)
        mapPresenter?.drawPointDirectionsResult(routeResult)

    }

    override fun onGotTransRouteResult(routeResult: PublicrouteItem?, secondResult: PublicrouteItem?) {
        mapPresenter?.drawTransRouteResult(routeResult, secondResult)
        mapPresenter?.drawTransPointDirectionsResult(routeResult)
    }

    override fun chengRoute(firstRoute: RoutesItem?, secondRoute: RoutesItem?, route: Route) {
        routingPresenter?.chengRoute(firstRoute, secondRoute, route)
    }

    override fun chengTransRoute(firstRoute: PublicrouteItem?, secondRoute: PublicrouteItem?, route: TranRoute) {
        routingPresenter?.chengTransRoute(firstRoute, secondRoute, route)
    }

    /**
     * Returns null when no routing presenter exists yet.
     */
    override fun getTransNaveColor(naveType: String, btsColor: String?): Int? {
        return routingPresenter?.getTransNaveColor(naveType, btsColor)
    }

    override fun getTransNaveIcon(naveType: String?): Int? {
        return routingPresenter?.getTransNaveIcon(naveType)
    }


    override fun mapSingleTapInRouteMode() {
        routingPresenter?.onMapSingleTap()
    }

    override fun onCollapseBsRouting() {
        mapPresenter?.onBsRoutingCollapse()
    }

    override fun onHideBsRouting() {
        mapPresenter?.onBsRoutingHide()
    }


    /**
     * Reuses or adds the favourite fragment and binds a new FavouritePresenter to it on every
     * call.
     */
    override fun openFavoritePage() {

        val favMp = getFavFragment()
        val favDl = EditFavDialog(this)
        val location: FuseLocationSource = FuseLocationSource.newInstance(this)
        val model: MapModel = MapModel.newInstance(this)
        val favUtils = FavoriteUtils.getInstance(this)
        resource = AndroidResources(this)
        favoritePresenter = FavouritePresenter.newInstance(favMp, favDl, location, resource!!, model,
                localRepo, favUtils)

    }

    /**
     * Returns the tagged instance if there is one, else a new one. The add runs only when the
     * fragment is not already added; the stackCount increment runs in both cases.
     */
    private fun getFavFragment(): FavouriteFragment {
        // If a fragment of another type holds this tag, the cast throws ClassCastException. The
        // add runs only for a fragment that is not yet added, but stackCount is incremented every
        // time.
        val favFm: FavouriteFragment? = supportFragmentManager.findFragmentByTag(MAIN_FAV_TAG) as FavouriteFragment?
        return (favFm ?: FavouriteFragment.newInstance()).also {
            if (!it.isAdded) {
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.map_container, it, MAIN_FAV_TAG)
                        .addToBackStack(MAIN_FAV_TAG)
                        .commit()
            }
            stackCount += 1

        }
    }


    /**
     * The literal names "Home" and "Work" are replaced with their localized forms for lang before
     * the place is sent to the map. popBackStackImmediate then pops the top entry synchronously,
     * which closes the favourite page when it is on top.
     */
    override fun onPlaceClickListener(myPlace: TempPlace) {
        if (myPlace.name == "Home") {
            myPlace.name = myPlace.getHomeName(MapActivity.lang)
        }
        if (myPlace.name == "Work") {
            myPlace.name = myPlace.getWorkName(MapActivity.lang)
        }

        mapPresenter?.onGotMyplace(myPlace.toJson())
        val favFM = supportFragmentManager.findFragmentByTag(MAIN_FAV_TAG)
        if (favFM != null && favFM.isAdded) {
            supportFragmentManager.popBackStackImmediate()
        }

    }


    /**
     * resource is non-null here when createMapFragment or an earlier opener has set it.
     */
    override fun navEditPlaceName(myPlace: TempPlace) {
        val editFavMP = getFavEditFragment()

        val favUtils = FavoriteUtils.getInstance(this)
        editFavoritePresenter = FavouriteEditPresenter(editFavMP,
                myPlace, localRepo, service, favUtils, resource!!)
    }

    /**
     * Unlike getFavFragment, this adds only when no fragment carries the tag, whatever its added
     * state. The counter still increments in both cases.
     */
    private fun getFavEditFragment(): FavouriteEditFragment {
        val favFM: FavouriteEditFragment? = supportFragmentManager.findFragmentByTag(EDIT_FAV_TAG) as FavouriteEditFragment?
        return (favFM ?: FavouriteEditFragment.newInstance().also {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.map_container, it, EDIT_FAV_TAG)
                    .addToBackStack(EDIT_FAV_TAG)
                    .commit()
        }).also {
            stackCount += 1

        }
    }

    /**
     * Always adds a new instance, even when one is already tagged. Source pages passed in this
     * class are null, "route" and "show result on map".
     */
    private fun getAddLocationFragment(sourcePage: String? = null, title: String? = null): AddLocationFragment {
        return AddLocationFragment.getInstant(sourcePage, title).also {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.map_container, it, ADD_LOCATION_TAG)
                    .addToBackStack(ADD_LOCATION_TAG)
                    .commit()
            stackCount += 1

        }
    }


    override fun navSearchFav(searchType: SearchType) {
        onSearchBarTouch(searchType, null)
    }


    /**
     * After the favourite presenter takes the result, popUpStack removes the top overlay by its
     * tag priority.
     */
    override fun setHomeWork(idenResult: IdenResult, type: String) {
        favoritePresenter?.setSearchResult(idenResult, type)
        popUpStack()
    }

    override fun setCurrentLocationToFav(type: String) {
        favoritePresenter?.setCurrentLocationByType(type)
        popUpStack()
    }


    override fun onViewDirectionRoute(icon: Int?, text: String?, detail: String?, isLast: Boolean?) {
        routingPresenter?.onViewDirectionRoute(icon, text, detail, isLast)
    }

    override fun hideViewDirectionRoute() {
        routingPresenter?.hideViewDirectionRoute()
    }

    /**
     * Returns false when no route has been opened.
     */
    override fun isViewDirectionRoute(): Boolean {
        return routingPresenter?.isViewDirectionRoute() ?: false
    }


    /**
     * Adds a new page when none is tagged or the tagged one is not added; otherwise it reuses the
     * existing page. stackCount increments either way.
     */
    private fun getMarkOnMapFragment(): MarkOnMapFragment {
        val markMapFM: MarkOnMapFragment? = supportFragmentManager.findFragmentByTag(MARK_MAP_TAG) as MarkOnMapFragment?
        return (if (markMapFM == null || !markMapFM.isAdded) {
            MarkOnMapFragment.newInstance().also {
                supportFragmentManager
                        .beginTransaction()
                        .add(R.id.map_container, it, MARK_MAP_TAG)
                        .addToBackStack(MARK_MAP_TAG)
                        .commit()
            }
        } else {
            markMapFM
        }).also {
            stackCount += 1

        }
    }


    /**
     * Refreshes the favourite list and then the POIs drawn on the map.
     */
    override fun reLoadFav() {
        favoritePresenter?.getFavList()
        reLoadMapPoi()
    }

    override fun reLoadMapPoi() {
        mapPresenter?.getMyPoi()
    }

    /**
     * Calls the framework back press directly, skipping this class's chain, so only the top
     * back-stack entry is popped.
     */
    override fun onCancelEditFav() {
        super.onBackPressed()
    }


    override fun clearSearchFragment() {
        val searchFM = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (searchFM != null && searchFM.isAdded) {
            supportFragmentManager.beginTransaction().remove(searchFM).commit()
        }
    }


    private fun removeFavFragment() {
        val favFM = supportFragmentManager.findFragmentByTag(MAIN_FAV_TAG)
        if (favFM != null && favFM.isAdded) {
            supportFragmentManager.beginTransaction().remove(favFM).commit()
        }
    }

    private fun hideFavFragment() {
        val favFM = supportFragmentManager.findFragmentByTag(MAIN_FAV_TAG)
        if (favFM != null && favFM.isVisible) {
            supportFragmentManager.beginTransaction().hide(favFM).commit()
        }
    }

    /**
     * Removes the fragment even when it is not added, unlike clearSearchFragment.
     */
    private fun removeSearchFragment() {
        val favFM = supportFragmentManager.findFragmentByTag(SEARCH_FRAGMENT_TAG)
        if (favFM != null) {
            supportFragmentManager.beginTransaction().remove(favFM).commit()
        }
    }

    private fun removeAddLocationFragment() {
        val favFM = supportFragmentManager.findFragmentByTag(ADD_LOCATION_TAG)
        if (favFM != null) {
            supportFragmentManager.beginTransaction().remove(favFM).commit()
        }
    }

    /**
     * checkConfig may start a layer-config load or run checkMapSetting, and then checkLocale
     * applies any change in device language.
     */
    override fun onResume() {
        super.onResume()
        checkConfig()
        checkLocale()
    }

    /**
     * Looks only at the "layerconfigversion" entry. Layer config is reloaded when that entry flags
     * an update or when no local list is stored under "lInfo"; otherwise the map settings are
     * checked directly. For example, hasNewUpdate false with three stored layers leads to
     * checkMapSetting, while an empty stored list forces loadLayerConfig. With no such entry, this
     * method does nothing. presenter must already be set, because it is lateinit.
     */
    private fun checkConfig() {
        val configMap = systemConfig?.getSystemConfig(allConfigKey)?.filter { it.key == "layerconfigversion" }
        if (configMap?.isNotEmpty() == true) {
            // getValue cannot miss here, because the filter and the emptiness check guarantee the
            // key is present.
            val strLayers = configMap.getValue("layerconfigversion")
            val localLayers = layerConfigPref?.getList("lInfo")
            val configItem: SystemConfigItem? = gson?.fromJson(strLayers.toString(), SystemConfigItem::class.java)
            if (configItem?.hasNewUpdate == true || localLayers.isNullOrEmpty()) {
                presenter.loadLayerConfig()
            } else {
                checkMapSetting()
            }

        }
    }

    /**
     * Calls onResume by hand after show, because showing a hidden fragment does not run its
     * lifecycle callbacks again.
     */
    private fun showFavFragment() {
        val favFM = supportFragmentManager.findFragmentByTag(MAIN_FAV_TAG)
        if (favFM != null && favFM.isHidden) {
            supportFragmentManager.beginTransaction().show(favFM).commit()
            favFM.onResume()

        }
    }

    /**
     * Hides the fragment without checking visibility; the hide is committed even when it is
     * already hidden.
     */
    private fun hideRouteFragment() {
        val routeFM = supportFragmentManager.findFragmentByTag(ROUTE_FRAGMENT_TAG)
        if (routeFM != null) {
            supportFragmentManager.beginTransaction().hide(routeFM).commit()
        }
    }


    private fun showRouteFragment() {
        val routeFM = supportFragmentManager.findFragmentByTag(ROUTE_FRAGMENT_TAG)
        if (routeFM != null && routeFM.isHidden) {
            supportFragmentManager.beginTransaction().show(routeFM).commit()
        }
    }

    /**
     * The MarkOnMapPresenter is created without keeping a reference. The other overlays are hidden
     * so that only the mark page and the map stay visible.
     */
    override fun navMarkOnMapPage(searchType: Enum<*>) {
        val markOnMapFM = getMarkOnMapFragment()
        MarkOnMapPresenter(markOnMapFM, searchType)
        hideSearchFragment()
        hideFavFragment()
        hideRouteFragment()

        mapPresenter?.setMarkOnMapMode()

    }

    /**
     * Pops the top entry synchronously, and only when the mark page is added, on the expectation
     * that the mark page is on top.
     */
    private fun onReMoveMarkOnMap() {
        val markOnMapFM = supportFragmentManager.findFragmentByTag(MARK_MAP_TAG)
        if (markOnMapFM != null && markOnMapFM.isAdded) {
            supportFragmentManager.popBackStackImmediate()
        }

    }

    override fun onMarkOnMapBack() {
        onReMoveMarkOnMap()
        mapPresenter?.clearMapTag()
        showSearchFragment()
        showFavFragment()
        showRouteFragment()
    }

    /**
     * The home location is identified at the map center before the mark page is popped, while the
     * map still shows that center.
     */
    override fun setHomeByPoint() {
        favoritePresenter?.idenHomeByMapCenter()
        mapPresenter?.clearMapTag()
        showFavFragment()
        clearSearchFragment()
        onReMoveMarkOnMap()
    }

    override fun setWorkByPoint() {
        favoritePresenter?.idenWorkByMapCenter()
        mapPresenter?.clearMapTag()
        showFavFragment()
        clearSearchFragment()
        onReMoveMarkOnMap()
    }

    /**
     * Same order as setWorkByPoint, but the result goes to routing as the start point.
     */
    override fun setStartByPoint() {
        routingPresenter?.idenStartByMapCenter()
        mapPresenter?.setRouteMode()
        showRouteFragment()
        hideSearch()
        onReMoveMarkOnMap()
    }

    override fun setDestinationByPoint() {
        routingPresenter?.idenDestinationByMapCenter()
        mapPresenter?.setRouteMode()
        showRouteFragment()
        hideSearchFragment()
        onReMoveMarkOnMap()
    }

    override fun setMapTagRoute() {
        mapPresenter?.setRouteMode()
    }

    /**
     * A new SpecialContentPresenter is bound on each call. resource and layerConfigPref must
     * already be set.
     */
    override fun addSpecialContentFragment() {
        val specialFM = getSpecialContentFragment()

        SpecialContentPresenter(service, resource!!, specialFM, layerConfigPref!!)

    }

    private fun getSpecialContentFragment(): SpecialContentFragment {
        val specialFM: SpecialContentFragment? = supportFragmentManager.findFragmentByTag(SPECIAL_TAG) as SpecialContentFragment?
        return (specialFM ?: SpecialContentFragment.newInstance().also {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.map_container, it, SPECIAL_TAG)
                    .addToBackStack(SPECIAL_TAG)
                    .commit()
        }).also {
            stackCount += 1

        }
    }

    /**
     * Opens the feed for the layer and points it at the linked point, which may be null.
     */
    override fun onSpecialContentClick(layerInfo: LayerInfo, point: Point?) {
        val feedFM = getFeedFM()

        val location: FuseLocationSource = FuseLocationSource.newInstance(this)
        val mapModel: MapModel = MapModel.newInstance(this)
        val favUtils = FavoriteUtils.getInstance(this)
        resource = AndroidResources(this)
        feedPresenter = SpecialContentFeedPresenter(feedFM, service, location, layerInfo, mapModel, favUtils,
                localRepo, resource!!)
        feedPresenter.setPointFromLink(point)
    }


    /**
     * Creates the feed fragment directly with its constructor when none is tagged. stackCount
     * increments either way.
     */
    private fun getFeedFM(): SpecialContentFeedFragment {
        val feedFM: SpecialContentFeedFragment? = supportFragmentManager.findFragmentByTag(FEED_TAG) as SpecialContentFeedFragment?
        return (feedFM ?: SpecialContentFeedFragment().also {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.map_container, it, FEED_TAG)
                    .addToBackStack(FEED_TAG)
                    .commit()
        }).also {
            stackCount += 1

        }
    }

    /**
     * The feed and special lists are hidden so the pinned POI is visible. A back press then finds
     * the hidden feed and unhides them.
     */
    override fun showFeedItemOnMap(mFeed: FeedPoi) {

        mapPresenter?.setDumpView()
        mapPresenter?.showFeedPoiWithPin(mFeed)
        hideFeedAndSpec()
    }

    /**
     * Clears the feed view from the map, enters route mode and opens routing with the feed
     * location, then hides the lists.
     */
    override fun routeFeedItemOnMap(locationData: IdenResult) {
        mapPresenter?.hideImbBackFromViewFeed()
        mapPresenter?.setEmptyMap()
        mapPresenter?.setRouteMode()
        inflateRouteFm(locationData)
        hideFeedAndSpec()

    }

    /**
     * A non-empty stored profile counts as logged in. Without it, login opens with track "feed",
     * and the follow-up comes back through onActivityResult.
     */
    override fun clickSaveOnFeed(isSave: Boolean) {
        val isLogin = (userpref!!.getUserPref(USER_PROFILE, "").isNullOrEmpty()).not()
        if (isLogin) {
            feedPresenter.favoriteLogging()
            feedPresenter.loginSucceed(isSave)
            feedPresenter.updateIconSeveFeed(isSave)
        } else {

            openLoginActivityWithTrack("feed")
        }
    }


    private fun hideFeedAndSpec() {
        val list: MutableList<Fragment> = mutableListOf()
        val feedFM = supportFragmentManager.findFragmentByTag(FEED_TAG)
        val specialFM = supportFragmentManager.findFragmentByTag(SPECIAL_TAG)
        if (feedFM != null) list.add(feedFM)
        if (specialFM != null) list.add(specialFM)
        hideAllStack(list)
    }

    /**
     * Shows every hidden fragment in the manager, not only the feed and special lists. For
     * example, a search fragment hidden earlier becomes visible as well.
     */
    override fun unHideFeedAndSpec() {
        val stack = supportFragmentManager.fragments
        val unHide = stack.filter { it.isHidden }
        for (fm in unHide) {
            supportFragmentManager.beginTransaction().show(fm).commit()
        }


    }

    /**
     * Commits one hide transaction per fragment.
     */
    private fun hideAllStack(fragmentList: List<Fragment>) {
        for (fm in fragmentList) {
            supportFragmentManager.beginTransaction().hide(fm).commit()
        }

    }

    /**
     * The loop body runs at least once and decrements the counter after each pop. For example,
     * with stackCount 3 it pops three entries and leaves the counter at 0.
     */
    private fun popAllStack() {
        do {
            supportFragmentManager.popBackStackImmediate()
            --stackCount
        } while (stackCount > 0)
    }


    /**
     * The map zooms to the layer's default extent only when one is present. After the layer is
     * opened, the overlays are popped back to the map.
     */
    override fun onOpenLayer(layerInfo: LayerInfo) {
        if (layerInfo.defaultExtent.isNotEmpty()) mapPresenter?.zoomToDefExtent(layerInfo.defaultExtent)
        mapPresenter?.openLayer(layerInfo)
        popAllStack()
    }


    /**
     * The service type is compared in lowercase, so "Dynamic" also matches. Dynamic layers are
     * opened through openDynamicLayer and hidden as image layers; any other type is added or
     * removed.
     */
    override fun onOpenOrCloseLayer(layerInfo: LayerInfo, isOpen: Boolean) {
        if (isOpen) {
            when (layerInfo.serviceType.toLowerCase()) {
                "dynamic" -> {
                    mapPresenter?.openDynamicLayer(layerInfo)
                }
                else -> {
                    mapPresenter?.openLayer(layerInfo)
                }
            }
        } else {
            when (layerInfo.serviceType.toLowerCase()) {
                "dynamic" -> {
                    mapPresenter?.hideImageLayer(layerInfo)
                }
                else -> {
                    mapPresenter?.removeLayer(layerInfo)
                }
            }
        }

    }

    /**
     * Observable.just emits 1 and then 2 synchronously on the subscribing thread. Only one step
     * acts: a null layerInfo only opens the special content list, while a non-null one stores the
     * layer, opens it and then shows the list with its feed on top.
     */
    override fun openFeedByAction(layerInfo: LayerInfo?, point: Point?) {
        // step 1 opens the special content list, step 2 opens the given layer and its feed
        val action: Observable<Int> = Observable.just(1, 2).concatMap { Observable.just(it) }
                .doOnError { Log.e("openFeedByAction", "error : ${it.message} ", it) }
        action.subscribeBy {
            when (it) {
                1 -> {
                    if (layerInfo == null) {
                        addSpecialContentFragment()
                    }
                }
                2 -> {
                    if (layerInfo != null) {
                        // A null lyrTblName is stored under an empty key.
                        openLayerPref?.putString(layerInfo.lyrTblName ?: "", layerInfo.toJson())
                        onOpenOrCloseLayer(layerInfo, true)
                        addSpecialContentFragment()
                        onSpecialContentClick(layerInfo, point)
                    }

                }
            }
        }
    }

    /**
     * Opens the news screen with the boolean extra "key" set to true.
     */
    override fun openNewSByAction() {
        val intent = Intent(this, NewsActivity::class.java)
        intent.putExtra("key", true)
        startActivity(intent)
    }

    /**
     * The entry count is read once before the loop, and each iteration pops one entry
     * synchronously.
     */
    override fun clearStack() {
        mapPresenter?.clearMapTag()
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStackImmediate()
        }
    }


    override fun clearMapUI() {
        mapPresenter?.setAddLocationMode()
        mapPresenter?.hideTopSearchLayout()
    }

    override fun hideSearch() {
        mapPresenter?.hideTopSearchLayout()
    }

    override fun focusCurrentLocation() {
        mapPresenter?.focusCurrentLocation()
    }

    /**
     * Returns null when the map presenter has not been built.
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
     * Hides search and route and opens add-location in "show result on map" mode, with the given
     * title.
     */
    override fun showSearchResultOnMap(title: String) {
        hideSearchFragment()
        hideRouteFragment()
        getAddLocationFragment("show result on map", title)
    }

    override fun hideTopRouteLayout() {
        routingPresenter?.requestHideTopRoute()
    }

    override fun showTopRouteLayout() {
        routingPresenter?.requestShowTopRoute()
    }

    override fun hideTopSearchLayout() {
        mapPresenter?.hideTopSearchLayout()
    }

    /**
     * Hides favourites and clears the temp mode before the map enters route mode for the ID.
     */
    override fun showRouteMode(routeId: String) {
        hideFavFragment()
        mapPresenter?.clearTempMode()

        mapPresenter?.showRouteMode(routeId)
    }

    /**
     * Tags the map TAG_ROUTE, the same tag set when back removes a search over a route.
     */
    override fun showRoutePage() {
        hideSearchFragment()
        showRouteFragment()
        mapPresenter?.setTagMap("TAG_ROUTE")
    }

    override fun clearMarkPin() {
        mapPresenter?.clearPinMarkOnMap()
    }

    /**
     * panData must be non-null.
     */
    override fun panToStop(panData: PanData?) {
        mapPresenter?.panToStop(panData!!)
    }

    /**
     * Only updates the view model; anything observing the selected location reacts to it.
     */
    override fun showLocationDetailFromClickPoi(idenResult: IdenResult) {
        viewModel.setLocationSelect(idenResult)

    }

    /**
     * Point takes x as longitude and y as latitude in WGS84. The same point is passed as both
     * arguments of the long-touch handler after the bottom sheet is initialised.
     */
    override fun showSearchLocationOnMap(lat: Double, lon: Double) {
        removeSearchFragment()
        val point = Point(lon, lat, SpatialReferences.getWgs84())
        mapPresenter?.initBottomSheet()
        mapPresenter?.onLongTouch(point, point, false)

    }

    /**
     * Only removes the search fragment.
     */
    override fun showPoiOnMap(lat: Double, lon: Double) {
        removeSearchFragment()

    }

    override fun resetMapInset() {
        mapPresenter?.resetMapInset()
    }

    /**
     * Builds the point as x longitude and y latitude in WGS84, the same way as
     * showSearchLocationOnMap.
     */
    override fun identifyLocationForRoute(lat: Double, lon: Double) {
        val point = Point(lon, lat, SpatialReferences.getWgs84())
        mapPresenter?.identifyLocationForSearchLocationFromRoute(point)
    }


}
