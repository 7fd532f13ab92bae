package th.co.midetec.nostramap.map.mapFragment

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.data.Feature
import com.esri.arcgisruntime.data.QueryParameters
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer
import com.esri.arcgisruntime.layers.ArcGISSublayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.security.UserCredential
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.android.gms.common.api.ResolvableApiException
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.toBirthDayFormat
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsPref
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.DirectionsTranItem
import th.co.midetec.nostramap.model.FeaturesItemDirections
import th.co.midetec.nostramap.model.FetchProfile
import th.co.midetec.nostramap.model.FullContent
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.model.ItemRoute
import th.co.midetec.nostramap.model.MapInfoRealm
import th.co.midetec.nostramap.model.Notification
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.PathsTranItem
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.readMapInfoRealm
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.SearchPlaceIdRequest
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.AppPreference
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.shareLink.ActionShareLink
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.midetec.nostramap.specialContent.layer.SpecialLayerRequest
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.utils.DrawGPLPoint
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Every collaborator comes in through the constructor; the presenter keeps no reference to a
 * Context and reaches the screen only through view, which setNewView fills in after construction.
 */
class MapPresenter constructor(val resource: AndroidResources,
                               private val mLocation: FuseLocationSource,
                               private val service: Services,
                               private val copy: CopyDialog,
                               private val warningDialog: MyDialog,
                               val preference: AppPreference,
                               private val userPref: ProfilePreferrence,
                               private val localRepo: LocalRepository,
                               private val drawGPLPoint: DrawGPLPoint,
                               private val favUtils: FavoriteUtils,
                               val openLayerPref: OpenLayerPreference,
                               private val realmRepository: RealmRepository,
                               internal val viewModel: MapViewModel,
                               private val layerPref: LayerConfigPreference,
                               private val analyticsPref: AnalyticsPref,
                               private val settingSharedPre: SettingSharedPre
): MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {
    /**
     * Registers this presenter with the warning dialog, so that onClickLoginDialog is called when
     * the user picks login in the dialog that onFavouriteClick opens for a logged-out user.
     */
    init {
        warningDialog.setWarningLoginListener(this)
    }

    /**
     * Exposes the group that holds the location-logging subscription started by locationLogging;
     * clearProbeComposite empties it.
     */
    fun getProbeComposite(): CompositeDisposable = probeComposite

    /**
     * drawRouteResult and drawTransRouteResult assign these; onSelectModeOnCallOut, getDirections
     * and the change-route handlers read them back, so they must be set before a callout is
     * selected.
     */
    var firstRoute: RoutesItem? = null
    var firstTransRoute: PublicrouteItem? = null
    /**
     * Assigned only in start(); fetchProfile, getOpenLayerList, getLayerByMapKey, getTrafficLayer,
     * queryFeatureLayer and onGotMyplace throw UninitializedPropertyAccessException if they run
     * before it.
     */
    private lateinit var gson: Gson

    /**
     * Assigned only by prepareHybridLine when isShow is true; nothing else in this class reads it.
     */
    private lateinit var hybridLineLayer: ArcGISTiledLayer
    /**
     * The indoor image layer from prepareIndoor; every floor method indexes its sublayers, so it
     * must be initialized first.
     */
    private lateinit var mapImageLayer: ArcGISMapImageLayer
    /**
     * Assigned by addTrafficLayer; openCloseTraffic checks isInitialized before touching it.
     */
    private lateinit var trafficLayer: ArcGISMapImageLayer
    /**
     * Last identify result; identifyLocation, idenByNostraId paths and the error branches
     * overwrite it, showTempBottomSheet shows it again, and onMenuExpand sets it to null.
     */
    var idenResult: IdenResult? = null
    /**
     * Built in prepareIndoor from serviceFeatureTable; this class does not add it to the map
     * itself.
     */
    var inDoorFeatureLayer: FeatureLayer? = null

    /**
     * Set true by clearPreviousLoadingLayer and false at the start of loadLayer and reLoadLayer;
     * prepareFeedContentForDraw checks it before each item and returns an empty list once it is
     * true.
     */
    private var isCancelLoadLayer = false

    /**
     * Per-building floor cache: putClickedFloor stores an Indoor JSON string under its ldmTag, and
     * queryFeatureLayer reads it back before falling back to the feature attributes.
     */
    val indoorObj = JSONObject()
    /**
     * The building picked by the latest queryFeatureLayer; it starts with an empty tag, no floors
     * and default floor index 0.
     */
    private var indoorResult: Indoor = Indoor("", arrayListOf(), arrayListOf(), 0)

    /**
     * True during the two seconds after a first back press; isCloseable reads and resets it.
     */
    private var isCloseable = false

    /**
     * Last ResolvableApiException seen by the location settings check, or null after the check
     * succeeded; onCurrentLocationBtnClick hands it to the view's location alert.
     */
    private var locationSetting: ResolvableApiException? = null

    /**
     * The tag values are what setTagMap stores and getTagMap returns; several methods below pass
     * the same text as string literals rather than these constants, so renaming a value here does
     * not change those calls.
     */
    companion object {
        const val LDM_TAG_M = "LDMTAG_M"
        const val MAP_TAG_MARK = "TAG_MARK_ON_MAP"
        const val MAP_TAG_ROUTE = "TAG_ROUTE"
        const val MAP_TAG_SEARCH = "TAG_SEARCH"
        const val MAP_TAG_FEED = "TAG_VIEW_FEED"
        const val MAP_TAG_DEFAULT = "TAG_DEFAULT"
        const val MAP_TAG_DIRECTION = "TAG_DIRECTION"

        /**
         * loadMap compares viewModel.mapType with MAP_HYBRID, while switchBaseMap compares with
         * the literal "HybridImagery".
         */
        private const val MAP_STREET = "StreetMap"
        private const val MAP_HYBRID = "HybridImagery"

        private const val SHARE = "Share"

        private const val SHARE_FEED = "SHARE_FEED"
        private const val SHARE_POI = "SHARE_POI"

        /**
         * NULL forms the "600:NULL" message that loadMap passes to view.onFailed.
         */
        private const val IDEN = "Identify"
        private const val NULL = "NULL"
    }

    /**
     * USER_PROFILE is the preference key of the stored Profile JSON; an empty or missing value is
     * treated as logged out by onFavouriteClick and getMyPoi.
     */
    private val USER_PROFILE = "user"
    private val PROFILE_EMAIL = "profileemail"
    /**
     * mUser receives the raw body of the last profile fetch; localUser holds the stored profile
     * JSON read at the start of fetchProfile.
     */
    var mUser = ""
    var localUser = ""

    /**
     * Holds the profile fetch, extra-content and saved-place subscriptions; onDestroy clears it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Layers whose graphics are loaded: loadLayer adds one only when its table name is not already
     * present, removeLayer removes it, getOpenLayerList appends the stored ones, and reLoadLayer
     * reloads a copy of the list.
     */
    private val layerList = ArrayList<LayerInfo>()

    /**
     * Each dynamic image layer created by addAndShowImageLayer; openDynamicLayer, hideImageLayer
     * and setHideIndoor switch visibility by matching a layer's id with a LayerInfo mapKey.
     */
    private var imageLayers = mutableListOf<ArcGISMapImageLayer>()

    private val probeComposite = CompositeDisposable()

    /**
     * Free-form mode string kept for the view; clearTempMode resets it to empty.
     */
    private var tmpMapMode = ""

    /**
     * Holds the reLoadLayer subscription; clearing it through clearPreviousLoadingLayer stops an
     * older reload when a newer one or a removal starts.
     */
    private val layerCompositeDisposable = CompositeDisposable()

    override fun setTmpMode(mode: String) {
        tmpMapMode = mode
    }

    override fun getTmpMode(): String = tmpMapMode

    /**
     * Besides emptying the mode, asks the view to remove the temporary items it drew for that
     * mode.
     */
    override fun clearTempMode() {
        tmpMapMode = ""
        view.clearTmpViewOnMap()
    }

    /**
     * Must be called before any other method that touches view, since view is lateinit; it also
     * hands this presenter back to the view.
     */
    override fun setNewView(view: MapFragmentContract.MapView) {
        this.view = view
        this.view.setPresenter(this)
    }

    /**
     * The preload only runs when the device reports an internet connection; a false SSL result
     * shows the snackbar. gson is created whatever the connection state, so later JSON parsing
     * works offline too.
     */
    override fun start() {
        if (checkInternetConnection()) {
            service.preLoad(object : ServiceListener {
                override fun onSSLDone(result: Boolean) {
                    if (!result) {
                        view.showSnackBar()
                    }
                }
            })
        }

        gson = Gson()
    }

    /**
     * Picks the MapInfoRealm row whose mapname equals viewModel.mapType and builds a vector tiled
     * basemap for any non-"Tile" service type, a tiled basemap for "Tile", or, when no row
     * matches, a tiled layer at resource.getVectorTileUrl with the user and password credentials.
     * Each branch starts from getLastMapLocation and reports load error code 600 to view.onFailed;
     * other load errors are not reported here.
     */
    override fun loadMap() {
        val mapInfo = readMapInfoRealm(realmRepository.getCustomInstance(8))
        val mapInfoData = mapInfo.find {
            it.mapname == viewModel.mapType
        }

        // Only the exact value "th" selects the Thai service URL; any other language, including an
        // empty one, uses the English URL.
        val lang = viewModel.mapLanguage

        // These user and password credentials are only applied in the branch for a missing map
        // row.
        val credentials: UserCredential = UserCredential(resource.getVectorTileUser(), resource.getVectorTilePassword())

        if (mapInfoData != null) {
            // Any service type other than "Tile" is loaded as a vector tile layer
            if (mapInfoData.service_type != "Tile") {
                // For example, lang "th" gives service_url_th, while "en" or "TH" gives
                // service_url_en.
                val vectorTileLayer = if (lang == "th") {
                    ArcGISVectorTiledLayer(mapInfoData.service_url_th)
                } else {
                    ArcGISVectorTiledLayer(mapInfoData.service_url_en)
                }

                // A token credential is attached only for a non-blank token; otherwise the layer
                // is requested with no credential.
                if (!mapInfoData.token.isBlank()) {
                    vectorTileLayer.credential = UserCredential.createFromToken(
                        mapInfoData.token, "http://tiles.example")
                }

                // The layer is not drawn at scales larger than 1:2000, so zooming in past that
                // point hides the basemap.
                vectorTileLayer.maxScale = 2000.0
                vectorTileLayer.addDoneLoadingListener(VectorLoadRunnable(this, vectorTileLayer))

                val basemap = Basemap(vectorTileLayer)
                val map = ArcGISMap(basemap)
                map.initialViewpoint = getLastMapLocation()
                // A newly built map is normally not yet loaded, so the listener is added; it only
                // checks the basemap layer's error code and ignores every code other than 600.
                if (map.loadStatus?.name != "LOADED") {
                    map.addDoneLoadingListener(object : Runnable {
                        override fun run() {
                            when (vectorTileLayer.loadError?.errorCode) {
                                600 -> {
                                    view.onFailed("600:$NULL")
                                }
                            }
                        }
                    })
                }
                view.displayMap(map)
                // In the vector branch the hybrid type only hides indoor content; no hybrid line
                // layer is added here.
                if (viewModel.mapType == MAP_HYBRID) {
                    view.hideIndoor()
                } else {
                    prepareIndoor(mapInfo)
                }
            } else {
                val tileLayer = if (lang == "th") {
                    ArcGISTiledLayer(mapInfoData.service_url_th)
                } else {
                    ArcGISTiledLayer(mapInfoData.service_url_en)
                }

                // Same token rule as the vector branch: a blank token leaves the layer without a
                // credential.
                if (!mapInfoData.token.isBlank()) {
                    tileLayer.credential = UserCredential.createFromToken(
                        mapInfoData.token, "http://tiles.example")
                }
                tileLayer.maxScale = 2000.0
                tileLayer.addDoneLoadingListener(TiledLoadRunnable(this, tileLayer))

                val basemap = Basemap(tileLayer)
                val map = ArcGISMap(basemap)
                map.initialViewpoint = getLastMapLocation()
                if (map.loadStatus?.name != "LOADED") {
                    map.addDoneLoadingListener(object : Runnable {
                        override fun run() {
                            when (tileLayer.loadError?.errorCode) {
                                600 -> {
                                    view.onFailed("600:$NULL")
                                }
                            }
                        }
                    })
                }
                view.displayMap(map)
                // Only the hybrid type adds the hybrid line overlay; the other types call
                // prepareHybridLine with isShow false, which returns without doing anything.
                // isThai is passed as true in both calls, so the line layer always reads
                // service_url_th.
                if (viewModel.mapType == MAP_HYBRID) {
                    view.hideIndoor()
                    prepareHybridLine(mapInfo, true, true)
                } else {
                    prepareIndoor(mapInfo)
                    prepareHybridLine(mapInfo, true, false)
                }
            }
        } else {
            // No map row matched viewModel.mapType, so the configured default tile URL is used and
            // indoor content is always prepared.
            val vectorTileLayer = ArcGISTiledLayer(resource.getVectorTileUrl())

            vectorTileLayer.credential = credentials
            vectorTileLayer.addDoneLoadingListener(DefaultLoadRunnable(this, vectorTileLayer))

            val basemap = Basemap(vectorTileLayer)
            val map = ArcGISMap(basemap)
            map.initialViewpoint = getLastMapLocation()
            // Unlike the other branches, a load that ends without error code 600 also sets
            // maxScale again inside the listener.
            if (map.loadStatus?.name != "LOADED") {
                map.addDoneLoadingListener(object : Runnable {
                    override fun run() {
                        when (vectorTileLayer.loadError?.errorCode) {
                            600 -> {
                                view.onFailed("600:$NULL")
                            }
                            else -> {
                                vectorTileLayer.maxScale = 2000.0
                            }
                        }
                    }
                })
            }
            vectorTileLayer.maxScale = 2000.0
            view.displayMap(map)
            prepareIndoor(mapInfo)
        }

        // Draws the saved places when a profile is stored, or removes them otherwise.
        getMyPoi()
    }

    private lateinit var serviceFeatureTable: ServiceFeatureTable

    /**
     * setRouePin and setTransRouePin assign these; onClickChengRoute and onClickChengTransRoute do
     * nothing while the matching one is null, and setRouteLineColor reads naveType from
     * stopLocation.
     */
    var stopLocation: Route? = null
    var transStopLocation: TranRoute? = null

    var secondRoute: RoutesItem? = null
    var secondTransRoute: PublicrouteItem? = null
    /**
     * Assigned by setNewView; any call that reaches view before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: MapFragmentContract.MapView

    /**
     * Dispatches the pending share-link action. With "NONE", a positive news id opens the news and
     * restores open layers, otherwise the map zooms to the current location and returns without
     * restoring layers. For other actions the view stack is cleared, the action runs and usually
     * clears ShareLink, and open layers are restored at the end.
     */
    override fun checkAction(levelsOfDetail: List<LevelOfDetail>) {
        if (ActionShareLink.getAction() == "NONE") {
            Log.i("ancID", Notification.newsID.toString())
            if(Notification.newsID>0){
                view.openNewsByAction()
                getOpenLayerList()
            }else{
                view.zoomToCurrent(levelsOfDetail)
            }
            return
        }

        view.clearStack()
        // The two route actions return true and leave ShareLink untouched, so the view switches to
        // route mode and can still read the link data; every other action returns false.
        val isRoteAction = when (ActionShareLink.getAction()) {
            "ACTION_PAN" -> {
                view.zoomToCurrent(levelsOfDetail)
                false
            }
            "ACTION_SEARCH_GEO" -> {
                // Both coordinates must be non-blank, otherwise nothing is searched and ShareLink
                // is not cleared. When both parse to non-zero values they are used; if either is
                // zero the device location is used instead, with 0.0 when it is unknown. For
                // example, geoLat "13.5" with geoLon "0" searches around the device location.
                if(!ShareLink.geoLat.isNullOrBlank() && !ShareLink.geoLon.isNullOrBlank()) {
                    if(ShareLink.geoLat.toDouble() != 0.0 && ShareLink.geoLon.toDouble() != 0.0){
                        view.searchByAction(SearchAction(ShareLink.geoKeyword,
                            ShareLink.geoLat.toDouble(),
                            ShareLink.geoLon.toDouble()))
                    }else{
                        val point = view.getCurrentLocation()
                        view.searchByAction(SearchAction(ShareLink.geoKeyword, point?.y ?: 0.0, point?.x ?: 0.0))
                    }
                    ShareLink.clear()
                }
                false
            }
            "ACTION_SEARCH" -> {
                // Unlike the geo action there is no zero check: any non-blank pair is used as
                // given, and a blank one falls back to the device location. ShareLink is cleared
                // in both cases.
                if(!ShareLink.lat.isNullOrBlank() && !ShareLink.lon.isNullOrBlank()) {
                    view.searchByAction(SearchAction(ShareLink.keyword,
                        ShareLink.lat.toDouble(),
                        ShareLink.lon.toDouble()))
                }else{
                    val point = view.getCurrentLocation()
                    view.searchByAction(SearchAction(ShareLink.keyword, point?.y ?: 0.0, point?.x ?: 0.0))
                }

                ShareLink.clear()
                false
            }
            "ACTION_LAYER_FEED" -> {
                // The layer and the feed id are read before ShareLink.clear runs, so clearing does
                // not affect the pending detail request; the feed opens only when that request
                // succeeds.
                val layer = getLayerByMapKey(ShareLink.layer)
                getFeedById(ShareLink.feedID, ShareLink.layer) { point ->
                    view.openFeedByAction(layer, point)
                }
                ShareLink.clear()
                false
            }
            "ACTION_FEED" -> {
                // Only the first comma-separated key is looked up, and the feed view opens with no
                // point.
                val layer = getLayerByMapKey(ShareLink.layer.split(",").getOrElse(0) { "" })
                view.openFeedByAction(layer, null)
                ShareLink.clear()
                false
            }
            "ACTION_IDEN_GEO" -> {
                // The geo variant passes an empty place name, so the custom result shows
                // coordinates only.
                idenCustomName("", ShareLink.geoLat, ShareLink.geoLon, ShareLink.geoZoom)
                ShareLink.clear()
                false
            }
            "ACTION_CUSTOM_IDEN" -> {
                idenCustomName(ShareLink.place, ShareLink.lat, ShareLink.lon, ShareLink.lev)
                ShareLink.clear()
                false
            }
            "ACTION_ROTE_LOCATION" -> {
                true
            }
            "ACTION_LAYER" -> {
                openLayerByAction(ShareLink.layer)
                ShareLink.clear()
                false
            }
            "ACTION_ROTE_ID" -> {
                true
            }
            "ACTION_IDEN_PLACE" -> {
                idenByNostraId(ShareLink.place)
                ShareLink.clear()
                false
            }
            else -> false
        }

        // Route mode is set after the switch, so the route actions still reach getOpenLayerList
        // below.
        if (isRoteAction) {
            view.setRouteMode()
        }

        getOpenLayerList()
    }

    /**
     * Sends {"id", "tblname"} to the map service, where the table comes from the layer config for
     * the first comma-separated key, or "" when no layer matches. On success the callback gets a
     * point built from the response; an error is only printed and the callback never runs.
     */
    private fun getFeedById(id:String,lyrMapName:String,action:(Point)->Unit) {
        JSONObject().apply {
            val layer = getLayerByMapKey(lyrMapName.split(",")[0])
            put("id", id)
            put("tblname", layer?.lyrTblName ?: "")

            service.loadService(this.toString(), ServiceUrl.getMapServiceUrl())
                .poiDetail()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->
                    // Point takes x then y, so longitude comes first.
                    action(Point(body.longitude, body.latitude))
                }, { error -> error.printStackTrace() })
        }
    }

    /**
     * Rebuilds the indoor feature table, its feature layer and the indoor image layer with the
     * feature-layer credentials each time it is called, replacing the earlier ones, and hands the
     * image layer, with id "indoor", to the view.
     */
    override fun prepareIndoor(mapInfo:List<MapInfoRealm>) {
        serviceFeatureTable = ServiceFeatureTable(resource.getString("indoor_service_feature_url"))
        val userLayer = resource.getString("user_feature_layer")
        val password = resource.getString("password_feature_layer")
        serviceFeatureTable.credential =
            UserCredential(userLayer, password)
        inDoorFeatureLayer = FeatureLayer(serviceFeatureTable)

        mapImageLayer = ArcGISMapImageLayer(resource.getString("indoor_service_img_url"))
        mapImageLayer.credential =
            UserCredential(resource.getString("user_feature_layer"),
                resource.getString("password_feature_layer"))

        mapImageLayer.id = "indoor"
        view.displayBuilding(mapImageLayer)

    }

    /**
     * Does nothing unless isShow is true; then it builds a tiled layer from the row with mapkey
     * "HybridLine", or from a default-constructed MapInfoRealm when no such row exists, and passes
     * it to the view as an extra layer.
     */
    private fun prepareHybridLine(mapInfo:List<MapInfoRealm>, isThai:Boolean,isShow:Boolean) {
        if(isShow) {
            val mapInfo = mapInfo.firstOrNull { it.mapkey == "HybridLine" } ?: MapInfoRealm()

            hybridLineLayer = if (isThai) {
                ArcGISTiledLayer(mapInfo.service_url_th)
            } else {
                ArcGISTiledLayer(mapInfo.service_url_en)
            }

            hybridLineLayer.credential =
                UserCredential(
                    resource.getString("user_feature_layer"),
                    resource.getString("password_feature_layer")
                )
            // Only reached with isShow true, so the layer is always made visible here.
            hybridLineLayer.isVisible = isShow
            view.displayDependMap(hybridLineLayer)
        }
    }

    /**
     * When a profile is stored and the device is online, posts its regid to the cloud profile
     * service; onNext saves the body text into mUser and onComplete passes it to
     * onFetchProfileSucceed. Offline, the snackbar is shown; with no stored profile nothing
     * happens.
     */
    fun fetchProfile() {
        localUser = userPref.getUserPref(USER_PROFILE, "") ?: ""
        if (localUser.isNotEmpty()) {
            val profile = gson.fromJson(localUser, Profile::class.java)
            if ((checkInternetConnection())) {
                val fetchProfile = FetchProfile(profile.regid)
                // The request is only sent when the serialized FetchProfile is non-empty.
                if (fetchProfile.toJson().isNotEmpty()) {
                    val subscribe: Disposable = service.loadService(fetchProfile.toJson(), ServiceUrl.getBaseCloudUrl())
                        .fetchProfile()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ResponseBody> {
                            // The body is read once here; onFetchProfileSucceed gets this string
                            // because onComplete runs after onNext.
                            mUser = it.string()
                        }, Consumer { it.printStackTrace() }, Action { onFetchProfileSucceed(mUser) })

                    compositeDisposable.add(subscribe)
                }
            }else{
                view.showSnackBar()
            }
        }
    }

    /**
     * Normalizes the fetched profile, keeps the regid from the stored copy rather than the one in
     * the response, saves email and profile JSON, then pulls favourites when the key_wifi_data
     * setting reads true (its default) or the device is on Wi-Fi. A body that Gson parses to null
     * saves nothing.
     */
    private fun onFetchProfileSucceed(userProfile: String) {
        val profile = gson.fromJson(userProfile, Profile::class.java)
        profile?.let {
            it.gender = specifyGender(it.gender ?: "")
            it.birthday = it.birthday.toBirthDayFormat()
            // The stored JSON is parsed again to take its regid, so localUser must still hold the
            // profile read by fetchProfile.
            it.regid = gson.fromJson(localUser, Profile::class.java).regid
            //save email
            userPref.putUserProfile(PROFILE_EMAIL, it.email)
            //save profile
            userPref.putUserProfile(USER_PROFILE, it.toJson())

            if(settingSharedPre.readBool(R.string.key_wifi_data,true) || resource.isWifiConnect()){
                favUtils.pullData()
            }
        }

    }

    /**
     * Checks in order on the lower-cased text: "Man" starts with "m" and gives "Male", "female"
     * and "woman" give "Female", text containing ช or ญ gives the matching Thai word, and anything
     * else, including "", gives "".
     */
    private fun specifyGender(gender: String): String {
        return when {
            gender.toLowerCase().startsWith("m") -> "Male"
            gender.toLowerCase().startsWith("f") -> "Female"
            gender.toLowerCase().startsWith("w") -> "Female"
            gender.toLowerCase().contains("ช") -> "ชาย"
            gender.toLowerCase().contains("ญ") -> "หญิง"
            else -> ""
        }
    }

    /**
     * Parses every stored "layer" entry into layerList, then creates the traffic layer and tells
     * the view to show the open layers. Entries are appended on each call; loadLayer later skips
     * table names that are already in the list.
     */
    override fun getOpenLayerList() {
        for ((_, value) in openLayerPref.getAllLayer("layer")) {
            layerList.add(gson.fromJson("$value", LayerInfo::class.java))
        }
        getTrafficLayer()
        view.showAlreadyOpenLayer()
    }

    /**
     * True only when the stored map is non-null and has at least one entry.
     */
    override fun hasOpenLayer(): Boolean {
        val allLayer = openLayerPref.getAllLayer("layer")
        return allLayer?.isNotEmpty() == true
    }

    /**
     * An unknown key does nothing. A known layer has its table name recorded in ShareLink and its
     * JSON stored as open; "traffic" toggles the traffic layer, so an already visible traffic
     * layer would be hidden, and any other key is opened through the view.
     */
    private fun openLayerByAction(mapKey: String) {
        val layerByMapKey = getLayerByMapKey(mapKey)
        layerByMapKey?.let { layer ->
            ShareLink.lyrTblName = layer.lyrTblName ?: ""
            openLayerPref.putString(layer.lyrTblName ?: "", layer.toJson())
            if (mapKey == "traffic") {
                openCloseTraffic()
            } else {
                val layerByMapKey1 = getLayerByMapKey(ShareLink.layer)
                view.openLayerByAction(layerByMapKey1, true)
            }
        }
    }

    /**
     * Every image layer whose id equals the mapKey is made visible; a new layer is created only
     * when none matched.
     */
    override fun openDynamicLayer(layerInfo: LayerInfo) {
        var isOpen = false
        for (i in imageLayers) {
            if (i.id == layerInfo.mapKey) {
                i.isVisible = true
                isOpen = true

            }
        }
        if (!isOpen) {
            addAndShowImageLayer(layerInfo)
        }
    }

    /**
     * Hides matching image layers but keeps them in imageLayers, so openDynamicLayer can show them
     * again without reloading.
     */
    override fun hideImageLayer(layerInfo: LayerInfo) {
        for (i in imageLayers) {
            if (i.id == layerInfo.mapKey) {
                i.isVisible = false
            }
        }
    }

    /**
     * Reads the "new lInfo" list and falls back to "lInfo" when that is null or empty, parses
     * every value, and returns the first layer whose mapKey matches the first comma-separated part
     * of mapKey. For example, "Traffic,x" matches a layer with mapKey "traffic"; no match returns
     * null.
     */
    private fun getLayerByMapKey(mapKey: String): LayerInfo? {
        val layerList = layerPref.getList("new " + "lInfo")
        val lList = if (layerList.isNullOrEmpty()) {
            layerPref.getList("lInfo")
        } else {
            layerList
        }
        val list = ArrayList<LayerInfo>()
        lList?.let {
            for ((_, value1) in lList) {
                list.add(gson.fromJson(value1.toString(), LayerInfo::class.java))
            }
        }
        // Only the first comma-separated part of the key is compared, ignoring case
        return list.firstOrNull {
            it.mapKey?.lowercase(Locale.getDefault()) == (mapKey.split(",").getOrNull(0)?.lowercase(Locale.getDefault()) ?: "")
        }
    }

    /**
     * Builds a new traffic layer whenever stored traffic JSON parses to a LayerInfo;
     * getOpenLayerList and each switchBaseMap listener call run this again, each time replacing
     * trafficLayer.
     */
    internal fun getTrafficLayer() {
        val traffic = openLayerPref.getTraffic()
        val trf = gson.fromJson(traffic, LayerInfo::class.java)
        trf?.let { traffic ->
            addTrafficLayer(traffic)
        }
    }

    /**
     * A touch on the current-location marker goes through the full identify path; any other short
     * touch only clears the pin and bottom sheet.
     */
    override fun onTouch(location: Point, isTouchCurrent: Boolean) {
        if (isTouchCurrent) {
            onLongTouch(location, null ,isTouchCurrent)
        } else {
            view.clearPinGraphic()
            view.clearBottomSheetMap()
        }
    }

    override fun clearPinMarkOnMap() {
        view.clearPinGraphic()
    }

    /**
     * Clears graphics, drops a pin, shows progress, then identifies the point. The distance is
     * only computed for a touch elsewhere than the current location, when the last settings check
     * recorded no problem and a current location is known; otherwise 0.0 is passed. Latitude and
     * longitude are taken from y and x.
     */
    override fun onLongTouch(location: Point, currentLocation: Point?,isTouchCurrent: Boolean) {
        clearGraphic()
        preparePinGraphic(location)
        view.dialogHandler(false, 4,isTouchCurrent)
        view.showIdenProgressBar()
        identifyLocation(location, isTouchCurrent,if(!isTouchCurrent && checkingLocationService() == null && currentLocation != null)Calculator().distanceCalculate(location.y, location.x, currentLocation.y, currentLocation.x) else 0.0)
    }

    /**
     * Only the dynamic image layers are hidden here; the indoor image layer's floors are handled
     * by setIndoorInvisible.
     */
    override fun setHideIndoor() {
        for (i in imageLayers) {
            i.isVisible = false
        }
    }

    override fun setShowIndoor() {
        view.showIndoorLayer()
    }

    /**
     * get() blocks the calling thread until the pin symbol future completes.
     */
    override fun preparePinGraphic(point: Point?) {
        val pSymbol = resource.pinGraphic.get() as PictureMarkerSymbol
        view.drawGraphic(Graphic(point, pSymbol),point)
    }

    /**
     * Like preparePinGraphic, but passes a scale so the view can zoom; the declared exceptions
     * come from the blocking get().
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun createPinAndPanToLocation(point: Point?, scale: Double?) {
        val pSymbol = resource.pinGraphic.get() as PictureMarkerSymbol
        view.drawGraphic(Graphic(point, pSymbol),point,scale)
    }

    override fun focusCurrentLocation(){
        view.panToCurrent()
    }

    /**
     * A null result means no settings problem has been recorded yet, so the map mode changes;
     * otherwise the stored exception is shown in the location alert.
     */
    override fun onCurrentLocationBtnClick() {
        if (checkingLocationService() == null) {
            view.changeMapMode()
        } else {
            view.showLocationAlert(locationSetting)
        }
    }

    override fun onDialogCopyClicked() {
        copy.onCopyClick()
    }

    override fun setTagMap(mapTag: String) {
        view.setTagMap(mapTag)
    }

    private fun checkInternetConnection(): Boolean {
        return resource.isInternetConnect()
    }

    // Returns the last known result; the listeners update it when the settings check completes
    private fun checkingLocationService(): ResolvableApiException? {

        // New listeners are added on every call and only fire later, so the value returned is from
        // an earlier check; on the very first call it is still null and callers treat location
        // settings as satisfied.
        val task = mLocation.locationSetting
        task.addOnFailureListener {
            if (it is ResolvableApiException) {
                locationSetting = it
            }
        }
        task.addOnSuccessListener {
            locationSetting = null
        }
        return locationSetting
    }

    /**
     * Online, the identify service is called with the point's x and y. A response fills idenResult
     * with the service's names and shows it; a 404 shows a coordinates-only result; other error
     * codes change nothing. Offline, the snackbar appears and an "Area" result is shown. The
     * current-location variants always use the fixed "Current Location" names.
     */
    override fun identifyLocation(point: Point,isCurrentLocation:Boolean, distance: Double) {
        val mapPoint = point

        if (checkInternetConnection()){
            val ntPoint = NTPoint(mapPoint.x, mapPoint.y)
            val identifyParameter: NTIdentifyParameter = NTIdentifyParameter(ntPoint)



            NTIdentifyService.executeAsync(identifyParameter, object : ServiceRequestListener<NTIdentifyResult> {

                override fun onResponse(result: NTIdentifyResult) {


                        // A tapped point keeps the given distance, is shown with code 1 and then
                        // gets extra content loaded; the current-location result uses distance
                        // 0.0, code 0 and loads no extra content.
                        if (!isCurrentLocation){

                            // A name, category or house number that the response leaves null
                            // becomes "". Latitude is taken from y and longitude from x.
                            idenResult = IdenResult(result.adminLevel1?.englishName ?: "",result.adminLevel1?.localName ?: "",
                                result.adminLevel2?.englishName ?: "",result.adminLevel2?.localName ?: "",
                                result.adminLevel3?.englishName ?: "",result.adminLevel3?.localName ?: "",
                                result.adminLevel4?.englishName ?: "",result.adminLevel4?.localName ?: "",
                                result.branch?.englishName ?: "",result.branch?.localName ?: "",
                                result.categoryCode ?: "",distance,
                                result.houseNumber ?: "",mapPoint.y,mapPoint.x,arrayOf(),result.englishName,
                                result.localName,result.nostraId,result.postcode,result.telephoneNumber)

                            view.hideIdenProgressBar(idenResult,"",1)

                            loadExtraContent(idenResult!!,ntPoint)

                        }else{

                                idenResult = IdenResult(result.adminLevel1?.englishName ?: "",result.adminLevel1?.localName ?: "",
                                    result.adminLevel2?.englishName ?: "",result.adminLevel2?.localName ?: "",
                                    result.adminLevel3?.englishName ?: "",result.adminLevel3?.localName ?: "",
                                    result.adminLevel4?.englishName ?: "",result.adminLevel4?.localName ?: "",
                                    result.branch?.englishName ?: "",result.branch?.localName ?: "",
                                    result.categoryCode ?: "",0.0,
                                    result.houseNumber ?: "",mapPoint.y,mapPoint.x,arrayOf(),"Current Location",
                                    "ตำแหน่งปัจจุบัน",result.nostraId,result.postcode,result.telephoneNumber)

                                view.hideIdenProgressBar(idenResult,"",0)
                        }
                        // Both response branches log the identify with the returned id and
                        // category code.
                        idenLogging(result.nostraId,result.categoryCode,mapPoint.y,mapPoint.x )

                }

                override fun onError(error: String, statusCode: Int) {

                    // Only status 404 is handled; any other error code leaves the progress bar as
                    // it is.
                    if (statusCode==404){

                        if (!isCurrentLocation){
                            idenResult = IdenResult("","","","","",
                                "","","","","",
                                "",0.0,"",
                                mapPoint.y,mapPoint.x,arrayOf(),"Point","ค่าพิกัด","","","")


                            view.hideIdenProgressBar(idenResult,"",2)
                        }else{
                            idenResult = IdenResult("","","","","",
                                "","","","","",
                                "",0.0,"",
                                mapPoint.y,mapPoint.x,arrayOf(),"Current Location","ตำแหน่งปัจจุบัน","","","")

                            view.hideIdenProgressBar(idenResult,"",2)}


                        // A 404 is still logged, with empty id and category.
                        idenLogging("","",mapPoint.y,mapPoint.x)
                    }

                }
            })

        }else{

            view.showSnackBar()
            if (!isCurrentLocation){
                idenResult = IdenResult("","","","","",
                    "","","","","",
                    "",0.0,"",
                    mapPoint.y,mapPoint.x,arrayOf(),"Area","พื้นที่","","","")


                view.hideIdenProgressBar(idenResult,"",2)
            }else{
                idenResult = IdenResult("","","","","",
                    "","","","","",
                    "",0.0,"",
                    mapPoint.y,mapPoint.x,arrayOf(),"Current Location","ตำแหน่งปัจจุบัน","","","")

                view.hideIdenProgressBar(idenResult,"",2)}
        }

    }

    /**
     * Shows idenResult again with code 1; after onMenuExpand this passes null.
     */
    override fun showTempBottomSheet() {

        view.hideIdenProgressBar(idenResult,"",1)
    }

    /**
     * Looks up a place by id, maps the response to IdenResult, and on success shows it with code
     * 5, zooms to a fixed scale and drops a pin. doFinally runs after the subscriber's onSuccess,
     * so it sees the assigned result; after an error it loads extra content for the default
     * IdenResult's coordinates.
     */
    private fun idenByNostraId(nostraID:String){
        view.showIdenProgressBar()
        var result = IdenResult()

        val idenPlaceId = service.loadService(SearchPlaceIdRequest(nostraID).toJson(), ServiceUrl.mapServiceUrlV5)
            .searchPlaceId().map { response -> response.toIdenResult() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {

                // These UI steps run on subscription, before the request is sent.
                view.dialogHandler(false,4,false)
                view.showIdenProgressBar()
                view.hideSearchPanelBtn()
            }
            .doOnError { it.printStackTrace() }
            .doFinally {
                loadExtraContent(result, NTPoint(result.lon, result.lat))

            }

        idenPlaceId.subscribeBy(onSuccess = {

            result = it
            view.hideIdenProgressBar(result,"",5)
            zoomMore(Point(result.lon,result.lat,SpatialReferences.getWgs84()),2256.994353)
            preparePinGraphic(Point(result.lon, result.lat, SpatialReferences.getWgs84()))

        }, onError = { })
    }

    /**
     * Parses lat and lon as doubles and, after 200 ms on the calling thread's looper, shows a
     * result carrying only the place name and coordinates with code 5 and drops a pin; Point takes
     * longitude first.
     */
    private fun idenCustomName(place: String, lat: String, lon: String, lev: String){
        // Shows the custom place after a short delay
        Handler().postDelayed({
            val customResult = IdenResult(name_E = place, lat = lat.toDouble(), lon = lon.toDouble())
            view.hideIdenProgressBar(customResult,"",5)
            preparePinGraphic(Point(lon.toDouble(), lat.toDouble(), SpatialReferences.getWgs84()))
        }, 200)

    }

    /**
     * Sends the place id, English name, category, point coordinates and device language to the
     * extra-content service, maps the response with LoadExtraContentMapper for this result and
     * hands it to the view; errors are only printed.
     */
    override fun loadExtraContent(idenResult: IdenResult, point:NTPoint? ) {

            val localeLang = Locale.getDefault()
            val lang = localeLang.language


            // point is asserted non-null, so callers must pass one; y is sent as latitude and x as
            // longitude.
            val extraContentService = service.loadService(
                FullContent(idenResult.nostraId, "", idenResult.name_E, idenResult.catCode, point!!.y, point.x, lang).toJson(), ServiceUrl.getExtraUrl())
                .fullContent()
                .map(LoadExtraContentMapper(idenResult))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    Consumer{

                        view.setExtraContent(it)
                    },Consumer { it.printStackTrace() },Action {}
                )

            compositeDisposable.add(extraContentService)


    }

    private fun getPointName(): String {
        for ((i, o) in localRepo.query("poi").withIndex()) {
            val poi = o as TempPlace
        }
        return ""
    }

    override fun onBackBtnClicked() {
        view.onBackPress()
    }

    override fun onBackFromFeed() {
        view.onBackFromFeed()
    }

    /**
     * The first back press shows a toast and arms closing for 2000 ms; a second press within that
     * window closes the app. For example, presses at 0 s and 1.5 s close it, while presses at 0 s
     * and 2.5 s show the toast twice.
     */
    override fun isCloseable() {
        if (!isCloseable) {
            view.showToast("กด BACK อีกครั้งเพื่อปิดแอพ")
            isCloseable = true
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isCloseable = false
                }
            }, 2000)
        } else {
            view.closeApp()
        }
    }

    /**
     * Stores scale, latitude and longitude as strings after projecting to WGS84, so
     * getLastMapLocation can rebuild the view whatever the map's spatial reference is.
     */
    override fun saveLastMapLocation(location: Point, mapScale: Double) {
        var pt: Point
        pt = GeometryEngine.project(location, SpatialReferences.getWgs84()) as Point
        preference.putString("mapscale", mapScale.toString())
        preference.putString("maplatitude", pt.getY().toString())
        preference.putString("maplongitude", pt.getX().toString())
    }

    /**
     * If any of the three stored strings is missing or blank, the map starts from a fixed envelope
     * in spatial reference 102100; otherwise it centres on the stored latitude and longitude at
     * the stored scale.
     */
    private fun getLastMapLocation(): Viewpoint {
        val envelope = Envelope(10672849.926751213, 593515.9027621585, 11905414.975501748, 2375599.5357473083, SpatialReference.create(102100))
        val scale = preference!!.getString("mapscale", "")
        val latitude = preference!!.getString("maplatitude", "")
        val longitude = preference!!.getString("maplongitude", "")
        var viewPoint: Viewpoint
        if (scale.isNullOrBlank() || latitude.isNullOrBlank() || longitude.isNullOrBlank()) {
            viewPoint = Viewpoint(envelope)
        } else {
            viewPoint = Viewpoint(latitude.toDouble(), longitude.toDouble(), scale.toDouble())
        }
        return viewPoint
    }

    override fun setTagSearch() {
        view.setTagMap("TAG_SEARCH")
    }

    /**
     * With isZoomPoi, centres on the result at position using the scale of level of detail 17, or
     * 50000 when that level is not available; position must index searchResult. Otherwise it fits
     * all results in their extent enlarged 1.2 times around its centre, so width 1000 becomes
     * 1200. Each point then gets its own category icon and a "detail" JSON attribute.
     */
    override fun showSearchResultOnMap(searchResult: List<IdenResult>,isZoomPoi : Boolean , position : Int) {
        setTagSearch()
        val markers = SpatialReferences.getWgs84()
        val pointCollection = PointCollection(markers)
        for (result in searchResult.indices) {
            pointCollection.add(Point(searchResult[result].lon, searchResult[result].lat))
        }

        // The points carry no spatial reference of their own; the multipoint takes WGS84 from the
        // collection.
        val multiPoint = Multipoint(pointCollection as Iterable<Point>)

        if (isZoomPoi) {
            val onePointViewPoint = Viewpoint(Point(searchResult[position].lon, searchResult[position].lat, SpatialReferences.getWgs84()), viewModel.levelOfDetail.value?.getOrNull(17)?.scale ?: 50000.0)
            view.panToSearchResult(onePointViewPoint, searchResult, isZoomPoi, position)
        } else {
            val serachResultGraphic = Graphic(multiPoint)
            val searchResultExtent = serachResultGraphic.geometry.extent
            val searchResulEnvelope = Envelope(searchResultExtent.center, searchResultExtent.width * 1.2, searchResultExtent.height.times(1.2), searchResultExtent.depth)
            val searchViewPoint = Viewpoint(searchResulEnvelope, 0.0)
            view.panToSearchResult(searchViewPoint, searchResult, isZoomPoi, position)
            view.showSearchBarButton()
        }
        // Gson rejects NaN and infinite doubles by default; this builder writes them, so a result
        // with such a value still serializes.
        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
        for (i in 0 until multiPoint.points.size) {
            val attr = mapOf("detail" to gson.toJson(searchResult[i]))
            // get() blocks once per result until the category icon symbol is ready.
            val symbolFuture = PictureMarkerSymbol.createAsync(resource.getMapicon(searchResult[i].catCode))
            val graphic = Graphic(multiPoint.points[i], attr, symbolFuture.get())
            view.showSearchResult(graphic)
        }
        view!!.setSearchBackIcon()
    }

    override fun resetMapInset() {
        view.resetMapInset()
    }

    override fun setSearchBarTitle(key: String) {
        view.setSearchBarText(key)
    }

    /**
     * Queries the indoor feature table for buildings intersecting extent and, in the completion
     * callback, keeps the one nearest the extent centre. Its floors come from the cache when
     * present, otherwise from the feature attributes, which are then cached. The floor list is
     * shown and the default floor selected, unless that floor already shows this building; with no
     * features the indoor state is reset.
     */
    override fun queryFeatureLayer(extent: Envelope) {
        val query = QueryParameters()
        query.geometry = extent
        query.spatialRelationship = QueryParameters.SpatialRelationship.INTERSECTS
        query.outSpatialReference = SpatialReferences.getWgs84()

        val queryFuture = serviceFeatureTable.queryFeaturesAsync(query, ServiceFeatureTable.QueryFeatureFields.LOAD_ALL)
        val listener: ArrayList<Feature> = ArrayList()
        queryFuture.addDoneListener(object : Runnable {
            override fun run() {
                try {
                    val result = queryFuture.get()
                    if (result.iterator().hasNext()) {
                        val resultIter = result.iterator()
                        while (resultIter.hasNext()) {
                            val feature = resultIter.next()
                            listener.add(feature)
                        }
                    }
                    if (listener.size > 0) {
                        // Keep the building closest to the center of the extent
                        var distance = 999999999.0
                        for (j in 0 until listener.size) {
                            // Both geometries are projected to WGS84 before measuring, and the
                            // distances are only compared with each other to find the nearest
                            // building.
                            val buildingCent = GeometryEngine.project(listener[j].geometry, SpatialReferences.getWgs84())
                            val anc = GeometryEngine.project(extent.center, SpatialReferences.getWgs84())
                            val dist = GeometryEngine.distanceBetween(buildingCent, anc)
                            if (dist < distance) {
                                distance = dist

                                // FLOOR is a JSON array and LEVEL a JSON array of arrays; the
                                // levels are flattened into one list and wrapped once. For
                                // example, LEVEL [["a","b"],["c"]] becomes level [["a","b","c"]].
                                indoorResult.ldmTag = listener[j].attributes["LDMTAG_M"].toString()
                                indoorResult.defaultFl = listener[j].attributes["DefaultFL"].toString().toInt()
                                val floor = listener[j].attributes["FLOOR"].toString()
                                val level = listener[j].attributes["LEVEL"].toString()
                                val jFloor = JSONArray(floor)
                                val jLevel = JSONArray(level)
                                val level2DArray =  ArrayList<String>()
                                val floor1DArray =  ArrayList<String>()
                                for (l in 0 until jLevel.length()) {
                                    val mjLevel = jLevel[l].toString()
                                    val mMjLevel = JSONArray(mjLevel)
                                    for (k in 0 until mMjLevel.length()) {
                                        level2DArray.add(mMjLevel[k].toString())
                                    }
                                }
                                for (k in 0 until jFloor.length()) {
                                    floor1DArray.add(jFloor[k].toString())
                                }

                                indoorResult.floor = floor1DArray
                                indoorResult.level = arrayListOf(level2DArray)
                            }
                        }
                        try {
                            // JSONObject.get throws JSONException for a missing key, so a building
                            // not yet cached goes to the catch branch below.
                            val obj = indoorObj.get(indoorResult.ldmTag)
                            val mobj = JSONObject(obj.toString())

                            val levelStr = mobj.optString("level")
                            val floorStr = mobj.optString("floor")
                            val mLevel: ArrayList<ArrayList<String>> = gson.fromJson(levelStr, object : TypeToken<ArrayList<ArrayList<String>>>() {}.type)
                            val mFloor: ArrayList<String> = gson.fromJson(floorStr, object : TypeToken<ArrayList<String>>() {}.type)
                            val defaultfl = mobj.opt("defaultfl").toString().toInt()
                            val ldmTag = mobj.opt("ldmtag").toString()

                            indoorResult = Indoor(ldmTag, mFloor, mLevel, defaultfl)
                            for (k in 0 until mapImageLayer.sublayers.size) {
                                if (mapImageLayer.sublayers.getOrNull(k)?.name == indoorResult.floor.getOrNull(indoorResult.defaultFl)) {
                                    // The default floor's sublayer already shows this building
                                    // when its expression equals the filter text, for example
                                    // "LDMTAG_M ='B1'" for tag B1; then only the list is made
                                    // visible.
                                    val isLayerVisible = ("LDMTAG_M ='" + indoorResult.ldmTag + "'") == mapImageLayer.sublayers[k].definitionExpression
                                    if (isLayerVisible) {
                                        view.setRcvVisible()
                                    } else {
                                        view.showIndoorRcv(indoorResult)
                                        clearSelectedFloor(indoorResult)
                                        selectedFloor(indoorResult)
                                    }
                                }
                            }

                        } catch (e: JSONException) {
                            // First visit to a building: its attribute-based floors are cached,
                            // then shown and selected when it has at least one floor.
                            putClickedFloor(indoorResult)
                            if (indoorResult.floor.isNotEmpty()) {
                                view.showIndoorRcv(indoorResult)
                                clearSelectedFloor(indoorResult)
                                selectedFloor(indoorResult)
                            }
                        }
                    } else {
                        // No building in the extent: the state is reset to an empty Indoor and the
                        // view clears its floor list.
                        indoorResult = Indoor("", ArrayList<String>(), ArrayList<ArrayList<String>>(), 0)
                        view.clearIndoorListView(indoorResult)
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Overwrites any earlier entry for the same ldmTag, so the latest floor choice is what
     * queryFeatureLayer reads back.
     */
    override fun putClickedFloor(indoorResult: Indoor) {
        indoorObj.put(indoorResult.ldmTag, indoorResult.toJson())
    }

    /**
     * The sublayer named after the default floor is shown with the building filter; other
     * sublayers whose name matches one of the building's floors are hidden with the same filter,
     * except index 15; sublayers with other names are left as they are. indoor.floor must contain
     * index defaultFl or this throws.
     */
    override fun selectedFloor(indoor: Indoor) {
        for (k in 0 until mapImageLayer.sublayers.size) {
            if (mapImageLayer.sublayers[k].name == indoor.floor[indoor.defaultFl]) {
                setInDoorFloorVisible(k, true, "LDMTAG_M ='" + indoor.ldmTag + "'")
            } else {
                if (mapImageLayer.sublayers[k].name != indoor.floor[indoor.defaultFl]) {
                    for (j in 0 until indoor.floor.size) {
                        if (mapImageLayer.sublayers[k].name == indoor.floor[j]) {
                            if (k != 15) {
                                setInDoorFloorVisible(k, false, "LDMTAG_M ='" + indoor.ldmTag + "'")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides, with an empty filter, every sublayer except index 15 whose definitionExpression is
     * not the ldmTag string itself.
     */
    private fun clearSelectedFloor(indoor: Indoor) {
        for (i in 0 until mapImageLayer.sublayers.size) {
            if (mapImageLayer.sublayers[i].definitionExpression != indoor.ldmTag) {
                if (i != 15) {
                    setInDoorFloorVisible(i, false, "")
                }
            }
        }
    }

    /**
     * Hides every sublayer except index 15 and removes its filter.
     */
    override fun setIndoorInvisible() {
        for (i in 0 until mapImageLayer.sublayers.size) {
            if (i != 15) {
                setInDoorFloorVisible(i, false, "")
            }
        }

    }

    /**
     * For a non-zero index in range, the group sublayer gets the filter and is always made
     * visible; its first five children then get the filter and the requested visibility. When
     * there are more than 15 sublayers, index 15 and its first two children are made visible on
     * every call.
     */
    private fun setInDoorFloorVisible(index: Int, isVisible: Boolean, expression: String) {
        if (index != 0) {
            if (mapImageLayer.sublayers.size > index) {
                val floor = mapImageLayer.sublayers[index] as ArcGISMapImageSublayer
                floor.definitionExpression = expression
                floor.isVisible = true
            }
        }
        if (mapImageLayer.sublayers.size > 15) {
            val base = mapImageLayer.sublayers[15]
            base.isVisible = true
            (base.sublayers[0] as ArcGISSublayer).isVisible = true
            (base.sublayers[1] as ArcGISSublayer).isVisible = true
        }
        // All five children are fetched before any is changed, so a group with fewer than five
        // children, or an index out of range, throws here and leaves the children unchanged.
        try {
            val floor = mapImageLayer.sublayers[index].sublayers[0] as ArcGISMapImageSublayer
            val lift = mapImageLayer.sublayers[index].sublayers[1] as ArcGISMapImageSublayer
            val stair = mapImageLayer.sublayers[index].sublayers[2] as ArcGISMapImageSublayer
            val photo = mapImageLayer.sublayers[index].sublayers[3] as ArcGISMapImageSublayer
            val annotation = mapImageLayer.sublayers[index].sublayers[4] as ArcGISMapImageSublayer

            floor.definitionExpression = expression
            lift.definitionExpression = expression
            stair.definitionExpression = expression
            photo.definitionExpression = expression
            annotation.definitionExpression = expression

            floor.isVisible = isVisible
            lift.isVisible = isVisible
            stair.isVisible = isVisible
            photo.isVisible = isVisible
            annotation.isVisible = isVisible
        } catch (e: IndexOutOfBoundsException) {
        }

    }

    fun setEmptyMap() {
        view.clearBottomSheetMap()
        view.clearGraphic()
        view.hideSearchPanelBtn()
    }

    fun setEmptyMapForRoute() {
        view.clearBottomSheetMap()
        view.hidePinOnTouchGraphic()
        view.hideSearchPanel()

    }

    override fun setDumpView() {
        view.clearBottomSheetMap()
        view.clearGraphic()
        view.hideSearchPanelMenu()
        view.setTagMap("TAG_VIEW_FEED")
    }

    fun doubleBackPress() {
        view.checkDoubleBackPress()
    }

    /**
     * Clears the route and rebuilds the dynamic image layers stored in preferences, adding them
     * again to imageLayers.
     */
    fun routeCancel() {
        view.clearRoute()
        initImageLayer()
        view.moveWatermark(8, 0, 0, 0)
    }

    /**
     * Stores both routes, then draws the first route's paths as the main line and the second
     * route's paths as a second line, with a callout showing the second route's length and time.
     * Nothing is drawn when the first route has no paths. The view fits an extent padded by
     * calExtend with its default margins.
     */
    fun drawRouteResult(firstRoute: RoutesItem?, secondRoute: RoutesItem?) {
        try {
            this.firstRoute = firstRoute
            this.secondRoute = secondRoute

            val mRoute: ItemRoute? = firstRoute?.route?.features?.get(0)
            val mBicycleRoute: ItemRoute? = secondRoute?.route?.features?.get(0)
            val pathsBicycle: List<th.co.midetec.nostramap.model.Geometry>?
            val paths: List<th.co.midetec.nostramap.model.Geometry>?

            val sr = SpatialReferences.getWebMercator()
            val publicPoint = PointCollection(sr)
            val autoPoint = PointCollection(sr)

            paths = mRoute?.paths
            pathsBicycle = mBicycleRoute?.paths
            val colorList = arrayListOf<Int>(
                    setRouteLineColor()
            )

            if (pathsBicycle != null) {
                for (geo in pathsBicycle) {
                    // A null x or y fails the non-null assertion and throws; only a JSONException
                    // is caught below.
                    autoPoint.add(geo.x!!, geo.y!!)
                }
            }

            if (paths != null) {
                for (geo in paths) {
                    publicPoint.add(geo.x!!, geo.y!!)
                }

                val publicPolyline = Polyline(publicPoint)

                val publicPolylineList = arrayListOf<Polyline>(publicPolyline)

                val extent = publicPolyline.extent

                val newEnvelope = calExtend(extent, sr)

                val bicycleLine = Polyline(autoPoint)
                if (bicycleLine.isEmpty.not()) {
                    // Callout sits at the midpoint of the second route
                    val point: Point = autoPoint[autoPoint.size * 50 / 100]
                    // The index uses integer division: 9 points give index 4 and 1 point gives
                    // index 0.
                    view.showCalloutWithLocationCoordinates(point, secondRoute?.directions?.get(0)?.summary?.totallength
                            ?: 0.0, secondRoute?.directions?.get(0)?.summary?.totaltime
                            ?: 0.0)
                }
                view.drawRoute(publicPolylineList, bicycleLine, newEnvelope, colorList, "private")
            }

        } catch (e: JSONException) {
            view.showRetry()
        }

    }

    /**
     * Each direction of the first route becomes its own polyline, coloured by
     * view.getTransNaveColor from its type and colour, or 0 when that is null. The extent comes
     * from the outer bicyclePoint, which only receives firstRoute.paths; the collections inside
     * the loop are separate. Nothing is drawn when the first route has no directions.
     */
    fun drawTransRouteResult(firstRoute: PublicrouteItem?,secondRoute: PublicrouteItem?) {
        try {
            this.firstTransRoute = firstRoute
            this.secondTransRoute = secondRoute

            val directions :List<DirectionsTranItem?>?
            val paths:List<PathsTranItem?>?
            val pathsSence :List<PathsTranItem?>?

            val sr = SpatialReferences.getWgs84()
            val bicyclePoint = PointCollection(sr)
            val autoPoint = PointCollection(sr)
            directions = firstRoute?.directions
            paths = firstRoute?.paths
            pathsSence = secondRoute?.paths

            val totalPolylineList = arrayListOf<Polyline>()
            val colorList = arrayListOf<Int>()
            if (pathsSence != null) {
                for (geo in pathsSence){
                    autoPoint.add(geo?.x!!,geo.y!!)
                }
            }
            if (directions != null) {
                for (direction in 0..directions.size-1) {
                    val bicyclePoint = PointCollection(sr)
                    directions[direction]?.paths?.let { it ->
                        for (item in it) {
                            bicyclePoint.add(item?.x!!, item.y!!)
                        }
                    }
                    val routeType = directions[direction]?.type ?: ""
                    val routeColor = directions[direction]?.color

                    colorList.add(view.getTransNaveColor(routeType, routeColor) ?: 0)
                    totalPolylineList.add(Polyline(bicyclePoint))
                }
                if (paths != null) {
                    for (geo in paths){
                        bicyclePoint.add(geo?.x!!,geo.y!!)
                    }
                }
                    val extent = Polyline(bicyclePoint).extent
                    val newEnvelope = calExtend(extent, sr)

                // A second route with points is drawn with a callout at its middle point; without
                // one, only the first route's lines are drawn.
                val line = Polyline(autoPoint)
                if (line.isEmpty.not()) {
                    val point: Point = autoPoint[autoPoint.size * 50 / 100]
                    view.drawRoute(totalPolylineList, line, newEnvelope, colorList, "trans")
                    view.showCalloutWithLocationCoordinates(point, secondRoute?.totallength
                            ?: 0.0, secondRoute?.totalltime
                            ?: 0.0)
                }else view.drawRoute(totalPolylineList, null, newEnvelope, colorList, "trans")

            }
        } catch (e: JSONException) {
            view.showRetry()
        }
    }

    /**
     * Places one icon at each direction point and one stop pin at the last direction's point, all
     * projected to WGS84; a null coordinate fails the non-null assertion.
     */
    fun drawTransPointDirectionsResult(firstRoute: PublicrouteItem?) {
        try {
            val item = firstRoute?.directions
            val icon = ArrayList<Point?>()
            val stopDrawPin = ArrayList<Point?>()
            if (item != null) {
                item.forEach {
                    val point = GeometryEngine.project(
                        Point(
                            it?.point?.x!!,
                            it?.point?.y!!
                        ), SpatialReferences.getWgs84()
                    ) as Point
                    icon.add(point)
                }
                stopDrawPin.add(
                    GeometryEngine.project(
                        Point(
                            item.last()?.point?.x!!,
                            item.last()?.point?.y!!
                        ), SpatialReferences.getWgs84()
                    ) as Point
                )
                view.drawPointDirections(icon, stopDrawPin, "trans")
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }

    /**
     * Uses the features of the first direction set: each gives an icon projected to Web Mercator,
     * and features with the esriDMTStop maneuver also give a stop pin.
     */
    fun drawPointDirectionsResult(firstRoute: RoutesItem?) {
        try {
            val item = firstRoute?.directions?.get(0)?.features
            val icon = ArrayList<Point?>()
            val stopDrawPin = ArrayList<Point?>()

            if (item != null) {
                item.forEach {
                    val point = GeometryEngine.project(
                        Point(
                            it.point?.x!!,
                            it.point?.y!!
                        ), SpatialReferences.getWebMercator()
                    ) as Point
                    val maneuvertype = it.attribute?.maneuvertype
                    icon.add(point)

                    // Stops along the route also get a pin of their own
                    if (maneuvertype == "esriDMTStop") {
                        stopDrawPin.add(point)
                    }
                }

                view.drawPointDirections(icon, stopDrawPin, "private")
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }

    /**
     * Each stop becomes a point from its lon and lat with the icon from getIconPinStartStop for
     * its position; see that method for which icon each index gets.
     */
    private fun drawPointStartStopResult(stopLocation: ArrayList<RouteStop>?) {
        try {
            val icon = ArrayList<Point>()
            val stopIcon = ArrayList<Int>()
            if (stopLocation != null) {
                stopLocation.forEachIndexed { index, stop ->
                    val point = (Point(stop.lon, stop.lat))
                    val imgIcon = getIconPinStartStop(stopLocation.size, index)
                    icon.add(point)
                    stopIcon.add(imgIcon)
                }
                view.drawRoutePin(icon, stopIcon)
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }

    /**
     * In "trans" mode, the step text comes from direction maneuver, or the one before it when
     * maneuver equals the list size, while the icon type and point come from direction maneuver
     * itself. In any other mode, the point comes from feature maneuver of getDirections and the
     * text, type and length from the list that skips the first feature.
     */
    override fun onSelectModeOnCallOut(maneuver: Int, stopPoint: Int, stopPointSize: Int, mode: String) {
        var getManeuverImg = 0
        val maneuverType: String?

        if (mode == "trans") {
            val directions = firstTransRoute?.directions
            var stepTurn = directions?.getOrNull(maneuver)
            if (directions != null) {
                if (maneuver == directions.size)
                    stepTurn = directions.getOrNull((maneuver - 1))
                else if (directions != null) {
                    stepTurn = directions.getOrNull((maneuver))
                }
            }
            maneuverType = directions?.getOrNull(maneuver)?.type ?: ""
            getManeuverImg = view.getTransNaveIcon(maneuverType) ?: 0
            val stopOut = directions?.getOrNull(maneuver)
            if (stepTurn != null) {
                val text = stepTurn.starttext
                val length: Double = stepTurn.length ?: 0.0
                val timeMin: Double = stepTurn.time ?: 0.0
                // The time is split into a whole part and a remainder: 135 gives timeCount 2 and
                // time 15, shown as "2.15".
                val timeCount = (timeMin / 60).toInt()
                val time = (timeMin % 60).toInt()

                // The point is read from stopOut with non-null assertions, so maneuver must index
                // an existing direction that has a point.
                val stopPoint =
                    Point(stopOut?.point?.x!!, stopOut!!.point!!.y!!, SpatialReferences.getWgs84())

                // Branches are tried in order. The km texts are used from 1000 m up, for example
                // 2500 shows as 2.5. A step under 1000 m with at least one hour uses the hour and
                // metre text. The last branch is only reached for a negative length.
                val meter = when {
                    ((length >= 1000) && (timeCount >= 1)) -> view.getWrapper().getString(R.string.text_call_out_hr_km).format(
                        "$timeCount.$time", length / 1000
                    )
                    ((length < 1000) && (timeCount >= 1)) -> view.getWrapper().getString(R.string.text_call_out_hr_m).format(
                        "$timeCount.$time", length
                    )
                    ((length >= 1000) && (timeCount < 1)) -> view.getWrapper().getString(R.string.text_call_out_m_km).format(
                        "$time", length / 1000
                    )
                    (length >= 0) -> view.getWrapper().getString(R.string.text_call_out_m).format("$time")
                    else -> view.getWrapper().getString(R.string.text_call_out_m_m).format("$time", length)
                }

                // True only when maneuver is the last index of the direction list.
                val isLast = (directions!!.size - 1) == maneuver
                onClickListDirections(getManeuverImg, text, meter, stopPoint, isLast)
                onDrawSelectPointDirections(stopPoint)
            }

        } else {
            val directions = getDirections()
            val attribute: MutableList<FeaturesItemDirections?> = mutableListOf()

            // The first feature is skipped when looking up the step text
            directions?.forEachIndexed { index, featuresItemDirections ->
                if (index != 0) attribute.add(featuresItemDirections)
            }

            // With features [d0, d1, d2], attribute is [d1, d2]: maneuver 0 takes its point from
            // d0 and its text from d1, and maneuver 2 equals attribute.size, so its text comes
            // from attribute[1], which is d2.
            var directionItem = directions?.getOrNull(maneuver)
            var textItem = if (maneuver == attribute.size) {
                attribute.getOrNull((maneuver - 1))
            } else {
                attribute.getOrNull(maneuver)
            }

            maneuverType = textItem?.attribute?.maneuvertype ?: ""
            getManeuverImg = getManeuverImg(maneuverType, stopPoint, stopPointSize, maneuver)
            val pointOut =
                Point(directionItem?.point?.x!!, directionItem!!.point!!.y!!, SpatialReferences.getWebMercator())

            val text = textItem?.attribute?.text
            val meter: String?
            val lengthItem: Double? = textItem?.attribute?.length
            // Lengths from 1000 up are shown in kilometres, so 1500 is formatted as 1.5; shorter
            // ones in metres; a missing length gives an empty text.
            if (lengthItem != null) {
                meter = if (lengthItem >= 1000) {
                    view.getWrapper().getString(R.string.distance_length_km).format((lengthItem) / 1000)
                } else {
                    view.getWrapper().getString(R.string.distance_length_m).format(lengthItem)

                }
            } else {
                meter = ""
            }

            // In the example above, maneuver 1 is last; maneuver 2 is not, even though it shares
            // the same text.
            val isLast = (attribute.size - 1) == maneuver
            onClickListDirections(getManeuverImg, text, meter, pointOut, isLast)
            onDrawSelectPointDirections(pointOut)
        }
    }

    override fun onDrawSelectPointDirections(point: Point) {
        view.drawSelectPointDirections(point)
    }

    // Maps an ArcGIS direction maneuver type to its list icon; unknown types fall back to "straight".
    override fun getManeuverImg(
        maneuverText: String,
        stopPoint: Int,
        stopPointSize: Int,
        maneuver: Int): Int {
        // A depart at maneuver 0 shows the current-location icon; a depart later in the route and
        // a stop both use the numbered stop icon from getIconPinStop.
        return when (maneuverText){
            "esriDMTDepart" ->{
                when(maneuver){
                    0 -> R.drawable.icon_viewdirection_private_currentlocation
                    else -> getIconPinStop(stopPointSize, stopPoint)
                }
            }
            "esriDMTStraight" -> R.drawable.icon_viewdirection_straight
            "esriDMTTurnRight" -> R.drawable.icon_viewdirection_turnright
            "esriDMTBearRight" -> R.drawable.icon_viewdirection_rightcurve
            "esriDMTSharpRight" -> R.drawable.icon_viewdirection_sharpright
            "esriDMTTurnLeftLeft" -> R.drawable.icon_viewdirection_turnleftleft
            "esriDMTTurnRightRight" -> R.drawable.icon_viewdirection_turnrightright
            "esriDMTTurnLeft" -> R.drawable.icon_viewdirection_turnleft
            "esriDMTSharpLeft" -> R.drawable.icon_viewdirection_sharpleft
            "esriDMTTurnLeftRight" -> R.drawable.icon_viewdirection_leftright
            "esriDMTTurnRightLeft" -> R.drawable.icon_viewdirection_rightleft
            "esriDMTUTurn" -> R.drawable.icon_viewdirection_uturnright
            "esriDMTForkRight" -> R.drawable.icon_viewdirection_forkright
            "esriDMTForkLeft" -> R.drawable.icon_viewdirection_forkleft
            "esriDMTRoundabout" -> R.drawable.icon_viewdirection_roundabout
            "esriDMTRampRight" -> R.drawable.icon_viewdirection_rampright
            "esriDMTRampLeft" -> R.drawable.icon_viewdirection_rampleft
            "esriDMTStop" -> getIconPinStop(stopPointSize, stopPoint)
            else -> R.drawable.icon_viewdirection_straight
        }
    }

    /**
     * Only "private" selects the car route; any other mode, including unknown ones, goes to the
     * public transport handler.
     */
    override fun onSelectModeOnChengRoute(mode: String) {
        when (mode) {
            "private" -> onClickChengRoute()
            else -> onClickChengTransRoute()
        }
    }

    /**
     * Nothing happens until setRouePin has stored a stop location.
     */
    private fun onClickChengRoute() {
        if (stopLocation!=null) {
            view.chengRouteListener(
                firstRoute,
                secondRoute,
                stopLocation!!
            )
        }
    }

    /**
     * Nothing happens until setTransRouePin has stored a stop location.
     */
    override fun onClickChengTransRoute() {
        if (transStopLocation!=null) {
            view.chengTransRouteListener(
                firstTransRoute,
                secondTransRoute,
                transStopLocation!!
            )
        }
    }

    /**
     * Setting the direction tag lets onDirectionsMode later recognise the callout and return to
     * the route tag.
     */
    override fun onClickListDirections(icon: Int?,
                                       text: String?,
                                       detail: String,
                                       point: Point,
                                       isLast: Boolean?){
        view.setTagMap("TAG_DIRECTION")
        view.callOutDirections(icon,
            text ?: "",
            detail,
            isLast)
    }

    /**
     * Zooms to the same fixed scale used by idenByNostraId.
     */
    override fun zoomInCallOut(geometry: Geometry) {
        view.zoomInCallOut(geometry, 2256.994353)
    }

    override fun checkPinOnTouchGraphic(): Boolean {
        return view.checkPinOnTouchGraphic()
    }

    override fun hidePinOnTouchGraphic() {
        view.hidePinOnTouchGraphic()
    }

    override fun showPinOnTouchGraphic() {
        view.showPinOnTouchGraphic()
    }

    override fun showBottomSheetMap() {
        view.showTempIden()
    }

    override fun checkBottomSheetMap(): Boolean {
        return view.checkBottomSheetMap()
    }

    override fun hideImbBackFromViewFeed() {
        view.hideImbBackFromViewFeed()
    }

    /**
     * Returns true only when the map was showing a direction callout: the callout and its graphics
     * are hidden and the tag goes back to TAG_ROUTE.
     */
    fun onDirectionsMode(): Boolean {
        return if(view.getTagMap()== "TAG_DIRECTION"){
            view.hideCallOutAndDirectionGraphics()
            view.setTagMap("TAG_ROUTE")
            true
        }else{
            false
        }
    }

    fun getTagMap(): String {
        return view.getTagMap()
    }

    override fun clearRouteResult() {
        view.clearRouteResult()
    }

    /**
     * Widens each side of the extent by Calculator.calPercent of its width or height: xMin moves
     * left by calPercent(width, x1), xMax right by calPercent(width, x2), and y1 and y2 act the
     * same way on yMin and yMax.
     */
    override fun calExtend(
        extent: Envelope,
        spatialReference: SpatialReference?,
        x1: Double,
        x2: Double,
        y1: Double,
        y2: Double,
    ): Envelope {
        val cal = Calculator()
        val odrx = (extent.xMax - extent.xMin)
        val ordy = (extent.yMax - extent.yMin)

        return Envelope(extent.xMin - cal.calPercent(odrx,x1),
            extent.yMin - cal.calPercent(ordy,y1),
            extent.xMax + cal.calPercent(odrx,x2),
            extent.yMax + cal.calPercent(ordy,y2),
            spatialReference)
    }

    /**
     * After this, showTempBottomSheet passes a null result until a new identify runs.
     */
    override fun onMenuExpand() {
        idenResult = null
    }

    /**
     * Stores the stop location before drawing, so the change-route handler and the line colour can
     * read it later.
     */
    fun setRouePin(stopLocation: Route) {
        this.stopLocation = stopLocation
        drawPointStartStopResult(stopLocation.stop)
    }

    fun setTransRouePin(stopLocation: TranRoute) {
        this.transStopLocation = stopLocation
        drawPointStartStopResult(stopLocation.stop)
    }

    fun onBsRoutingHide() {
        view.moveWatermark(
            View.GONE,
            0,
            0,
            0)
    }

    fun onBsRoutingCollapse() {
        view.moveWatermark(
            View.GONE,
            0,
            0,
            resource.pixelToDp(60)
        )
    }

    /**
     * Without a stored profile, opens the login warning dialog for this key; with one, "menu"
     * opens favourites and "poi" updates the bottom-sheet button, and any other key does nothing.
     */
    override fun onFavouriteClick(key: String) {
        val chk = userPref.getUserPref(USER_PROFILE,"")
        if(chk==null||chk.isEmpty()){
            warningDialog.createWarningLoginDialog(key)
        }else{
            when(key){
                "menu" -> view.navToFavorite()
                "poi" -> view.changeBsFavBtn()
            }

        }
    }

    /**
     * Without a stored profile the saved places are removed from the map; otherwise every local
     * entry is queried and shown.
     */
    override fun getMyPoi() {
        val chk = userPref.getUserPref(USER_PROFILE,"")
        if(chk==null||chk.isEmpty()){
            view.removePoi()
        }else{
            val list = localRepo.query("all")
            view.showPoi(list)
        }
    }

    override fun onClickLoginDialog(key: String) {
        view.openLoginPageWithTrack(key)
    }

    override fun clearMapTag() {
        view.setTagMap("TAG_DEFAULT")
    }

    override fun deletePoi(primaryKey: String) {
        localRepo.deletePoi(primaryKey)
    }

    // Keeps the saved-place graphics on the map in step with additions and deletions in the local repository.
    internal fun observPoi(){
        // The three symbol futures are resolved with blocking get() calls before the subscriptions
        // start.
        val poi = resource.getPoiGraphic().get()
        val home = resource.getHomeGraphic().get()
        val work = resource.getWorkGraphic().get()
        // Each changed place becomes a graphic at its WGS84 point with "detail" JSON and "id"
        // attributes; types other than poi, home and work are ignored, and errors are dropped.
        // Graphics reach the view on a computation thread.
        val dispose1: Disposable = localRepo.getDataChange()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ t: TempPlace ->
                val point = Point(t.lon, t.lat, SpatialReferences.getWgs84())
                val attributes = mapOf<String, Any>(
                    "detail" to t.toJson()
                )
                when(t.type){
                    "poi" -> view.addPoi(
                        Graphic(point, attributes, poi).apply {
                            this.attributes["id"] = t.id
                        }
                    )
                    "home" -> view.addPoi(Graphic(point, attributes, home).apply {
                        this.attributes["id"] = t.id
                    })
                    "work" ->view.addPoi(Graphic(point, attributes, work).apply {
                        this.attributes["id"] = t.id
                    })
                }
            }, { })
        // Deleted ids are passed to the view, which finds and removes the matching graphic.
        val dispose2: Disposable = localRepo.getDataDeleted()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ t: String ->
                view.findDeletedPoi(t)
            }, { })
        compositeDisposable.add(dispose1)
        compositeDisposable.add(dispose2)
    }

    override fun reloadPoi() {
        getMyPoi()
    }

    override fun onLoginSucceed() {
        view.updateBottomSheetBtn()
    }

    override fun showMaxPoi() {
        view.showMaxPoi()
    }

    /**
     * Parses the saved place JSON, converts it to IdenResult and shows it with its id and code 3.
     */
    override fun onGotMyplace(poi: String) {
        val place = gson.fromJson(poi, TempPlace::class.java)
        val iden = place.toIdenResult()
        val id = place.id
        view.singleTabOnGraphic(iden,
            id,
            3,
            "")
    }

    override fun setMarkOnMapMode() {
        view.setTagMap("TAG_MARK_ON_MAP")
        view.hideMenuBtn()
        view.hideGraphicForMark()
    }

    private fun setMarkOnMapModeToAddLocation() {
        view.hideMenuBtn()
        view.hideGraphicRoute()
    }

    override fun setTagRoute() {
        view.setTagMap("TAG_ROUTE")
    }

    override fun setRouteMode() {
        view.setTagMap("TAG_ROUTE")
        view.showGraphicRoute()
        view.hideGraphicForRoute()
        view.hideImbBackFromViewFeed()
    }

    fun setOnBackRouteMode() {
        view.setTagMap("TAG_DEFAULT")
        view.clearRouteResult()
    }

    override fun showFeedPoi(mFeed: FeedPoi) {
        view.showBsPoi(mFeed)
    }

    /**
     * The marker symbol is built from the feed's mapIcon and placed at its WGS84 longitude and
     * latitude.
     */
    override fun showFeedPoiWithPin(mFeed: FeedPoi) {
        val pinSourceSymbol = PictureMarkerSymbol(mFeed.mapIcon)
        val pt = Point(mFeed.longitude, mFeed.latitude, SpatialReferences.getWgs84())
        val markGraphic = Graphic(pt, pinSourceSymbol)
        view.showBsPoi(mFeed,markGraphic)
    }

    /**
     * mFeed must not be null. Online, identifies the feed's location and calls onSuccess with a
     * result that keeps the feed's own names; on an error or when offline the loading dialog is
     * hidden and onSuccess is never called.
     */
    override fun idenLocation(mFeed: FeedPoi?, type: String, onSuccess: (IdenResult) -> Unit) {
        if (resource.isInternetConnect()) {
            val point = NTPoint(mFeed!!.longitude, mFeed.latitude)
            val parameter = NTIdentifyParameter(point)
            view.showLoadingDialog()
            NTIdentifyService.executeAsync(parameter, object : ServiceRequestListener<NTIdentifyResult> {
                override fun onResponse(result: NTIdentifyResult) {
                    val iden = IdenResult(result.adminLevel1?.englishName ?: "",
                            result.adminLevel1?.localName ?: "",
                            result.adminLevel2?.englishName ?: "",
                            result.adminLevel2?.localName ?: "",
                            result.adminLevel3?.englishName ?: "",
                            result.adminLevel3?.localName ?: "",
                            result.adminLevel4?.englishName ?: "",
                            result.adminLevel4?.localName ?: "",
                            result.branch?.englishName ?: "",
                            result.branch?.localName ?: "",
                            result.categoryCode ?: "", result.distance,
                            result.houseNumber ?: "", point.y,
                            point.x, arrayOf(),
                            mFeed.nameEn, mFeed.nameTh,
                            result.nostraId,
                            result.postcode,
                            result.telephoneNumber)
                    view.hideLoadingDialog()
                    onSuccess(iden)
                }

                override fun onError(errorMessage: String?, statusCode: Int) {
                    view.hideLoadingDialog()
                }
            })
        } else {
            view.hideLoadingDialog()
        }
    }

    /**
     * Same identify flow, but the result keeps the service's names and goes to the route search
     * through view.setResultToRoute.
     */
    override fun identifyLocationForSearchLocationFromRoute(point: Point) {
        if (resource.isInternetConnect()) {
            val pt = NTPoint(point.x, point.y)
            val parameter = NTIdentifyParameter(pt)
            view.showLoadingDialog()
            NTIdentifyService.executeAsync(parameter, object : ServiceRequestListener<NTIdentifyResult> {
                override fun onResponse(result: NTIdentifyResult) {
                    val iden = IdenResult(result.adminLevel1?.englishName ?: "",
                            result.adminLevel1?.localName ?: "",
                            result.adminLevel2?.englishName ?: "",
                            result.adminLevel2?.localName ?: "",
                            result.adminLevel3?.englishName ?: "",
                            result.adminLevel3?.localName ?: "",
                            result.adminLevel4?.englishName ?: "",
                            result.adminLevel4?.localName ?: "",
                            result.branch?.englishName ?: "",
                            result.branch?.localName ?: "",
                            result.categoryCode ?: "", result.distance,
                            result.houseNumber ?: "", pt.y,
                            pt.x, arrayOf(),
                            result.englishName, result.localName,
                            result.nostraId,
                            result.postcode,
                            result.telephoneNumber)
                    view.hideLoadingDialog()
                    view.setResultToRoute(iden)
                }

                override fun onError(errorMessage: String?, statusCode: Int) {
                    view.hideLoadingDialog()
                }
            })
        } else {
            view.hideLoadingDialog()
        }
    }

    /**
     * Only asks the view for the current scale and extent; the layer data itself is requested by
     * loadLayer.
     */
    override fun openLayer(layerInfo: LayerInfo) {
        view.getScaleAndExtent(layerInfo)
    }

    /**
     * Cancels any running layer reload first, so a reload in progress does not keep drawing the
     * removed layer, then drops it from layerList and from the map.
     */
    override fun removeLayer(layerInfo: LayerInfo) {
        clearPreviousLoadingLayer()
        layerList.remove(layerInfo)
        view.removeLayer(layerInfo.lyrTblName ?: "")
    }

    /**
     * Skips a table name already in layerList. Otherwise the extent grows by half its width and
     * height on every side, so x 100..300 becomes 0..400, and the layer's points are requested for
     * it. Graphics are built on an io thread; an error removes the layer again on the main thread
     * so a later call can retry, and completion hands the graphics to the view.
     */
    override fun loadLayer(env: Envelope, level: Int, layerInfo: LayerInfo) {
        isCancelLoadLayer = false
        // Only load a layer whose table is not already in the list
        if (!layerList.any { it.lyrTblName == layerInfo.lyrTblName }) {
            layerList.add(layerInfo)
            // Extend the query extent by half its size on every side
            val envH = (env.xMax - env.xMin) / 2
            val envV = (env.yMax - env.yMin) / 2
            val left = env.xMin - envH
            val bottom = env.yMin - envV
            val right = env.xMax + envH
            val top = env.yMax + envV
            val request =
                SpecialLayerRequest(layerInfo.lyrTblName ?: "", left.toString(), bottom.toString(), right.toString(), top.toString(), level)
            val json = request.toJson()
            var gpResult: List<Graphic> = listOf()
             service.loadService(json, ServiceUrl.mapServiceUrl)
                .poiByExtent()
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    gpResult = prepareFeedContentForDraw(it,layerInfo)
                }
                .observeOn(Schedulers.io())
                .subscribe({

                }, {
                    AndroidSchedulers.mainThread().scheduleDirect { layerList.remove(layerInfo) }
                }, {
                    view.openSingleLayer(gpResult)
                })
        }
    }

    /**
     * Items with count 1 use a pin from their own mapIcon; grouped items use the layer's
     * clusterPin with the count drawn on it. Each symbol is resolved with a blocking get(), and
     * each graphic carries "detail", "mapkey" and "lyrtblName" attributes.
     */
    private fun prepareFeedContentForDraw(feedContent: List<LayerResponse>, layerInfo: LayerInfo) : ArrayList<Graphic> {

        val listGraphic = ArrayList<Graphic>()
        val featureImage = drawGPLPoint.getPin(layerInfo.clusterPin)
        feedContent.forEach {

            // A cancelled load returns an empty list, dropping any graphics built so far.
            if(isCancelLoadLayer) {
                return ArrayList<Graphic>()
            }

            val symbol : BitmapDrawable

            if(it.count == 1){
                symbol = drawGPLPoint.getSymbol(it.count, drawGPLPoint.getPin(it.mapIcon))!!
            } else {
                symbol = drawGPLPoint.getSymbol(it.count, featureImage)!!
            }
            val markerFur : Future<PictureMarkerSymbol> = PictureMarkerSymbol.createAsync(symbol)
            val markerSymbol : PictureMarkerSymbol? = markerFur.get() as PictureMarkerSymbol

            val gson = it.toJson()

            val point = Point(it.lon, it.lat, SpatialReferences.getWgs84())
            val pointGraphic = Graphic(point, markerSymbol)

            //set Attribute of point graphic
            pointGraphic.attributes["detail"] = gson
            pointGraphic.attributes["mapkey"] = layerInfo.mapKey
            pointGraphic.attributes["lyrtblName"] = layerInfo.lyrTblName

            listGraphic.add(pointGraphic)
        }
        return listGraphic
    }

    /**
     * Returns at once when the extent only intersects the previous one and the level is unchanged.
     * Otherwise it cancels the previous reload, enlarges the extent by half its size on each side,
     * requests every layer in a copy of layerList one after another, and on completion hands the
     * graphics lists to the view.
     */
    override fun reLoadLayer(env: Envelope?, level: Int, lastLevel : Int, interSect : Boolean) {
        if(interSect && (level == lastLevel)) return
        clearPreviousLoadingLayer()
        isCancelLoadLayer = false

        //calculate buffer data
        var widthBuffer = (env!!.xMax - env.xMin )/2
        // Same buffer as loadLayer: a height of 200 adds 100 above and below.
        var heightBuffer = (env.yMax - env.yMin)/2
        val xMin = env.xMin - widthBuffer
        val yMin = env.yMin - heightBuffer
        val xMax = env.xMax + widthBuffer
        val yMax = env.yMax + heightBuffer

        var lastLayer : LayerInfo? = null

        val serviceUrl = ServiceUrl.getMapServiceUrl()

        val listOfGraphic = ArrayList<List<Graphic>>()
        val disposable = Observable.just(ArrayList(layerList))
            .flatMapIterable { t: ArrayList<LayerInfo> ->
                return@flatMapIterable t
            }
            .concatMap { layer : LayerInfo ->
                lastLayer = layer //center layer name
                // concatMap starts one request at a time, and lastLayer is set as each request is
                // created, so doOnNext pairs each response with its own layer.
                val tblName = layer.lyrTblName ?: ""
                val layerRequest = SpecialLayerRequest(tblName, xMin.toString(), yMin.toString(), xMax.toString(), yMax.toString(), level)
                val layerJson = layerRequest.toJson()

                service.loadService(layerJson, serviceUrl).poiByExtent()
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .onErrorReturn {
                        // a failed layer contributes no points
                        emptyList()
                    }
            }.subscribeOn(Schedulers.io()).doOnNext { feedContent : List<LayerResponse> ->
                if(lastLayer == null) {return@doOnNext}
                listOfGraphic.add(prepareFeedContentForDraw(feedContent, lastLayer!!))
            }.observeOn(Schedulers.io()).subscribe({
                //each time reload layer
            }, {
            }, Action { view.openLayer(listOfGraphic) })

        // Adding it to the layer group lets clearPreviousLoadingLayer cancel this reload when a
        // newer one starts or a layer is removed.
        disposable.addTo(layerCompositeDisposable)
    }

    /**
     * clear() disposes the running subscriptions but leaves the group usable for the next reload.
     */
    private fun clearPreviousLoadingLayer() {
        layerCompositeDisposable.clear()
        isCancelLoadLayer = true
    }

    override fun zoomMore(graphicGeometry: Geometry, newScale: Double) {
        view.zoomIn(graphicGeometry, newScale)
    }

    /**
     * Requests the tapped point's detail by id and table name, sets its mapKey before showing it,
     * and ignores errors.
     */
    override fun tapOnFeedGraphic(feedAttr: LayerResponse, lyrtblName: String, mapkey: String) {
        val js = JSONObject()
        js.put("id", feedAttr.id.toString())
        js.put("tblname", lyrtblName)

        val serviceUrl = ServiceUrl.getMapServiceUrl()
        val jsonInput = js.toString()
        service.loadService(jsonInput, serviceUrl).poiDetail()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                it.mapKey = mapkey
                showFeedPoi(it)
            },{
            })
    }

    /**
     * Rebuilds the basemap for the current type and language. The load listener runs on every
     * status change the map reports, for example both loading and loaded, and each time sets the
     * viewpoint, switches the map and rebuilds the traffic layer; the levels of detail are
     * published only once it has loaded.
     */
    override fun switchBaseMap() {
        view.clearFeatureLayer()
        val mapInfo = realmRepository.getCustomInstance(8).readMapInfoRealm()
        val mapTypeReq = mapInfo.firstOrNull { it.mapname == viewModel.getMapType() }

        val mapLanguage = viewModel.getMapLanguage()

        val credential = UserCredential(
            resource.getVectorTileUser(),
            resource.getVectorTilePassword()
        )
        if(mapTypeReq != null){
            when (mapTypeReq.service_type){
                "Tile" -> {
                    val layercache = if (mapLanguage == "th") ArcGISTiledLayer(mapTypeReq.service_url_th) else ArcGISTiledLayer(mapTypeReq.service_url_en)
                    if(!mapTypeReq.token.isBlank()){
                        val credentialToken = UserCredential.createFromToken(mapTypeReq.token, "http://mapservice.example")
                        layercache.credential = credentialToken
                    }
                    val basemap = Basemap(layercache)
                    val map = ArcGISMap(basemap)
                    map.addLoadStatusChangedListener {
                        if (it.newLoadStatus.name == "LOADED") {
                            // The levels of detail come from the tiled layer's tile info; search
                            // zoom and requestMarkPin read them by index.
                            viewModel.levelOfDetail.value = layercache.tileInfo.levelsOfDetail
                        }

                        map.initialViewpoint = getLastMapLocation()
                        view.switchMap(map)
                        getTrafficLayer()
                    }

                    map.loadAsync()

                    // In the tile branch, indoor or hybrid line setup runs right after loadAsync
                    // is called, without waiting for the map to load.
                    if (viewModel.getMapType() == "HybridImagery") {
                        view.hideIndoor()
                        prepareHybridLine(mapInfo, true, true)
                    } else {
                        prepareIndoor(mapInfo)
                        prepareHybridLine(mapInfo, true, false)
                    }
                }

                else -> {
                    val layerVector = if (mapLanguage == "th") ArcGISVectorTiledLayer(mapTypeReq.service_url_th) else ArcGISVectorTiledLayer(mapTypeReq.service_url_en)
                    if(!mapTypeReq.token.isBlank()){
                        val credentialToken = UserCredential.createFromToken(mapTypeReq.token, "http://mapservice.example")
                        layerVector.credential = credentialToken
                    }
                    val basemap = Basemap(layerVector)
                    val map = ArcGISMap(basemap)
                    map.addLoadStatusChangedListener {
                        if (it.newLoadStatus.name == "LOADED") {
                            viewModel.levelOfDetail.value = layerVector.sourceInfo.levelsOfDetail
                        }
                        map.initialViewpoint = getLastMapLocation()
                        view.switchMap(map)
                        getTrafficLayer()

                        // the indoor layer is added once, when the map has loaded
                        if (it.newLoadStatus.name != "LOADED") return@addLoadStatusChangedListener
                        if (viewModel.getMapType() == "HybridImagery") {
                            view.hideIndoor()
                        } else {
                            prepareIndoor(mapInfo)
                        }
                        // In the vector branch, indoor setup and the indoor query only run after
                        // the map has loaded.
                        view.queryIndoor()
                    }
                    map.loadAsync()
                }
            }

        } else {
            val layerVector = ArcGISTiledLayer(resource.getVectorTileUrl())
            layerVector.credential = credential
            val basemap = Basemap(layerVector)
            val map = ArcGISMap(basemap)
            map.addLoadStatusChangedListener {
                if (it.newLoadStatus.name == "LOADED") {
                    viewModel.levelOfDetail.value = layerVector.tileInfo.levelsOfDetail
                }
                map.initialViewpoint = getLastMapLocation()
                view.switchMap(map)
                getTrafficLayer()
                // The fallback branch prepares indoor content on every status change, building new
                // indoor layers each time.
                prepareIndoor(mapInfo)
            }
            map.loadAsync()

        }


    }

    override fun isOpenTraffic(): Boolean {
        return openLayerPref.getBoolean()
    }

    /**
     * Before addTrafficLayer has run this returns false and changes nothing; otherwise it flips
     * the layer's visibility, stores the new state and returns it.
     */
    override fun openCloseTraffic(): Boolean {
        var isOpen = false
        Log.i("mytraffic", (!::trafficLayer.isInitialized).toString())
        if(::trafficLayer.isInitialized){
            isOpen = !trafficLayer.isVisible
            trafficLayer.isVisible = isOpen
            openLayerPref.putBoolean(isOpen)
        }
        return isOpen
    }

    /**
     * Expects "x,y,zoom", for example "1.5,2.5,10" gives the WGS84 point (1.5, 2.5) and zoom text
     * "10"; fewer than three parts throws IndexOutOfBoundsException.
     */
    override fun zoomToDefExtent(defaultExtent: String) {
        val extentArr = defaultExtent.split(",")
        val zoomLevel = extentArr[2]
        val myPoint = Point(extentArr[0].toDouble(), extentArr[1].toDouble(), SpatialReferences.getWgs84())
        view.zoomToExtent(myPoint, zoomLevel)
    }

    /**
     * Builds the traffic layer from the Thai service URL with the feature-layer credentials;
     * visibility, id and display are applied only once the layer has loaded.
     */
    override fun addTrafficLayer(traffic: LayerInfo) {
        Log.e("traffic", traffic.serviceUrlTh)
        trafficLayer = ArcGISMapImageLayer(traffic.serviceUrlTh)
        trafficLayer.credential = UserCredential(resource.getString("user_feature_layer"), resource.getString("password_feature_layer"))

        val isTrafficVisible = openLayerPref.getBoolean() //ให้โชว์ตามที่ผู้ใช้เลือกไว้
        trafficLayer.addLoadStatusChangedListener {
            if(it.newLoadStatus.name == "LOADED"){
                trafficLayer.isVisible = isTrafficVisible
                trafficLayer.id = "traffic" //ตั้ง id เพือเอาไว้เช็คว่า layer นี้เป็น traffic layer
                view.showTrafficLayer(trafficLayer)
            }
        }
        trafficLayer.loadAsync()
    }

    /**
     * Creates a new image layer for every dynamic layer stored in preferences.
     */
    override fun initImageLayer() {
        val imgLayerList = openLayerPref.getDynamicLayer()
        imgLayerList.forEach {item ->
            addAndShowImageLayer(item)
        }
    }

    /**
     * Each call creates and registers a new image layer, even for a mapKey already in imageLayers;
     * openDynamicLayer is the path that reuses an existing one. The layer is handed to the view
     * right after loadAsync, before loading finishes.
     */
    override fun addAndShowImageLayer(layer: LayerInfo) {
        val serviceUrlImg = layer.serviceUrlTh

        val arcGISImageLayer = ArcGISMapImageLayer(serviceUrlImg)
        arcGISImageLayer.imageFormat = ArcGISMapImageLayer.ImageFormat.PNG32
        imageLayers.add(arcGISImageLayer)

        val getToken = UserCredential.createFromToken(layer.token, "http://mobservice.example")

        arcGISImageLayer.credential = getToken
        arcGISImageLayer.addLoadStatusChangedListener(AddAndShowImageLayerListener(
            arcGISImageLayer,
            layer
        )
        )
        arcGISImageLayer.loadAsync()

        view.showImageInMap(arcGISImageLayer)

    }

    override fun onLanguageChanged() {
        view.onSetNewLang()
    }

    /**
     * Starts location updates and sends a probe log for each location on an io thread; the
     * subscription sits in probeComposite until clearProbeComposite clears it.
     */
    override fun locationLogging() {
        mLocation.startLocation()
        mLocation.observableLocation
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { sendLog(it) }
            .subscribe(LocationLogNextConsumer, LocationLogErrorConsumer)
            .addTo(probeComposite)
    }

    /**
     * Accuracy and altitude are truncated to Int, so 12.9 becomes 12; the timestamp is GMT in
     * "yyyy-MM-dd HH:mm:ss.SSS" form with English digits.
     */
    private fun sendLog(it : Location) {
        val bearing = it.bearing.toDouble()
        val lat = it.latitude
        val lon = it.longitude
        val speed = it.speed.toDouble()
        val gpsQuality = mLocation.GPSFix()
        val h_accuracy = it.accuracy.toInt()
        val altitude = it.altitude.toInt()

        val nowGMT = LocalDateTime.now(ZoneId.of("GMT"))
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withLocale(
            Locale.ENGLISH)

        val timestamp = nowGMT.format(formatter)

        val args = ProbeData(bearing, lat, lon, speed, gpsQuality, h_accuracy, altitude, timestamp)
        view.sendTrafficLog(args)
    }

    /**
     * Stops location logging and clears the stored traffic preference value.
     */
    override fun clearProbeComposite() {
        probeComposite.clear()
        analyticsPref.clearValue("traffic_preference")
    }

    /**
     * Sends the coordinates, id and category as a bundle, plus a log whose value joins latitude
     * and longitude as "lat,lon".
     */
    fun idenLogging(nostraId: String, catCode : String, lat: Double, lon: Double) {
        val bundle = Bundle()
        bundle.putString("lat",lat.toString())
        bundle.putString("lon",lon.toString())
        bundle.putString("nostraid",nostraId)
        bundle.putString("catcode",catCode)
        val logs = Logs()
        logs.func = "Identify"
        logs.act = catCode
        logs.value = "$lat,$lon"
        view.logging("Identify", bundle,logs)
    }

    /**
     * Logs a share with the id as value and the fixed action text "NULL".
     */
    override fun shareLogging(nostraId: String, mapKay: String) {
        val bundle = Bundle()
        bundle.putString("nostraId", nostraId)
        bundle.putString("mapkay",mapKay)
        val logs = Logs()
        logs.func = "Share"
        logs.act = "NULL"
        logs.value = nostraId
        view.logging("Share", bundle, logs)
    }

    override fun setAddLocationMode() {
        view.setAddLocation()
        view.setMarkOnMapMode()
        view.setNotShowMenuButton()
        setMarkOnMapModeToAddLocation()
    }

    /**
     * Projects the current viewpoint's centre to WGS84 and returns it as latitude y and longitude
     * x; any failure, including a missing viewpoint, returns null.
     */
    override fun getCenterPointLocation(context: Context): th.co.midetec.nostramap.model.Location? {
        return try {

            val centerPoint = view.getCurrentViewPoint()?.targetGeometry as Point
            val pSource = SpatialReferences.getWgs84()
            val cp = GeometryEngine.project(centerPoint, pSource) as Point
            th.co.midetec.nostramap.model.Location(cp.y,cp.x)
        } catch (e : Exception) {
            null
        }
    }

    /**
     * The pin is placed at z 1000 and drawn at the scale of level of detail 15, or with a null
     * scale when the levels are not yet known.
     */
    override fun requestMarkPin(location: th.co.midetec.nostramap.model.Location) {

        val cp = resource.pinGraphic.get() as PictureMarkerSymbol

        val point = Point(location.lon, location.lat, 1000.0, SpatialReferences.getWgs84())

        val lod15 = viewModel.levelOfDetail.value?.getOrNull(15)?.scale
        view.clearGraphic()
        view.drawGraphic(Graphic(point, cp), point, lod15, 1f)
    }

    override fun clearGraphic() {
        view.clearGraphic()
    }

    override fun obsAllPoi() {

    }

    override fun showPoiOnMap(lat: Double, lon: Double) {
        view.showPoiOnMap(lat, lon)
    }

    override fun setTouchMap(isTouchable: Boolean) {
        if(isTouchable) view.setMapTouchable()
        else view.setDisableTouchMap()
    }

    override fun hideTopSearchLayout() {
        view.hideSearchPanel()
    }

    override fun hideSearchLayout() {
        view.hideSearchPanel()
    }

    override fun onRouting() {
    }

    /**
     * Returns a colour resource id, not a colour value; with no stop location or another nave type
     * the purple line is used.
     */
    private fun setRouteLineColor() : Int {
        return when(stopLocation?.naveType) {
            "truck" -> R.color.truckLine
            "walk" -> R.color.walkLine
            else -> R.color.purple
        }
    }

    /**
     * Returns the features of the first direction set, or an empty list when no route is stored.
     */
    override fun getDirections(): List<FeaturesItemDirections> {
        return firstRoute?.directions?.get(0)?.features ?: listOf()
    }

    override fun showRouteMode(routeId: String?) {
        view.setRouteMode(routeId = routeId)
    }

    override fun hasNewLayer(): Boolean {
        return layerPref.isNewLayer()
    }

    override fun checkNewLayer() {
        layerPref.hasNewLayer()
    }

    override fun updateViewNewLayer() {
        layerPref.updateViewNewLayer()
    }

    override fun showSearchPanel() {
        view.showSearchBarButton()
    }

    override fun isHasSearch() = view.isHasSearch()

    override fun panToStop(panData: PanData) {
        view.panToStop(panData)
    }

    override fun initBottomSheet() {
        view.initBottomSheet()
    }

    /**
     * The last index is checked first: with 4 stops, index 0 and index 3 get the plain pin and 1
     * and 2 get numbered pins, so poi_3 appears only when there are more than 4 stops.
     */
    private fun getIconPinStartStop(size: Int, index: Int) : Int {
        return when {
            index == size-1 -> R.drawable.pin
            index == 1 -> R.drawable.poi_1
            index == 2 -> R.drawable.poi_2
            index == 3 -> R.drawable.poi_3
            else -> R.drawable.pin
        }
    }

    /**
     * The size is checked first: with size 3, stop 3 gets the destination icon, so poi_no3 appears
     * only when size is greater than 3; 0 and other values also get the destination icon.
     */
    private fun getIconPinStop(size: Int, index: Int) : Int {
        return when {
            index == size -> R.drawable.icon_viewdirection_private_destination
            index == 1 -> R.drawable.poi_no1
            index == 2 -> R.drawable.poi_no2
            index == 3 -> R.drawable.poi_no3
            else -> R.drawable.icon_viewdirection_private_destination
        }
    }

    /**
     * Clears the general subscriptions and cancels layer loading; the location-logging group is
     * only cleared by clearProbeComposite.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        clearPreviousLoadingLayer()
    }

    override fun stop() {
    }
}
