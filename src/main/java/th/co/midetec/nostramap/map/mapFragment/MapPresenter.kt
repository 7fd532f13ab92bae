package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Basemap
import com.esri.arcgisruntime.security.UserCredential
import com.google.android.gms.common.api.ResolvableApiException
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.layer.LayerConfigPreference
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.log.AnalyticsPref
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.database.readMapInfoRealm
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.AppPreference
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.utils.DrawGPLPoint
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Presenter for the map screen; it builds the basemap from stored map info and forwards results
 * and errors to the attached view.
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
    init {
        // Registers this presenter for the warning dialog's login callbacks once, when the
        // instance is created.
        warningDialog.setWarningLoginListener(this)
    }

    fun getProbeComposite(): CompositeDisposable = probeComposite

    var firstRoute: RoutesItem? = null
    var firstTransRoute: PublicrouteItem? = null
    private lateinit var gson: Gson

    var hybridLineLayer: ArcGISTiledLayer? = null
    private lateinit var mapImageLayer: ArcGISMapImageLayer
    private lateinit var trafficLayer: ArcGISMapImageLayer
    var idenResult: IdenResult? = null
    var inDoorFeatureLayer: FeatureLayer? = null

    private var isCancelLoadLayer = false

    val indoorObj = JSONObject()
    private var indoorResult: Indoor = Indoor("", arrayListOf(), arrayListOf(), 0)

    private var isCloseable = false

    private var locationSetting: ResolvableApiException? = null

    companion object {
        const val LDM_TAG_M = "LDMTAG_M"
        const val MAP_TAG_MARK = "TAG_MARK_ON_MAP"
        const val MAP_TAG_ROUTE = "TAG_ROUTE"
        const val MAP_TAG_SEARCH = "TAG_SEARCH"
        const val MAP_TAG_FEED = "TAG_VIEW_FEED"
        const val MAP_TAG_DEFAULT = "TAG_DEFAULT"
        const val MAP_TAG_DIRECTION = "TAG_DIRECTION"

        private const val MAP_STREET = "StreetMap"
        private const val MAP_HYBRID = "HybridImagery"

        private const val SHARE = "Share"

        private const val SHARE_FEED = "SHARE_FEED"
        private const val SHARE_POI = "SHARE_POI"

        private const val IDEN = "Identify"
        private const val NULL = "NULL"
    }

    private val USER_PROFILE = "user"
    private val PROFILE_EMAIL = "profileemail"
    var mUser = ""
    var localUser = ""

    private val compositeDisposable = CompositeDisposable()

    private val layerList = ArrayList<LayerInfo>()

    private var imageLayers = mutableListOf<ArcGISMapImageLayer>()

    private val probeComposite = CompositeDisposable()

    private var tmpMapMode = ""

    private val layerCompositeDisposable = CompositeDisposable()

    override fun setTmpMode(mode: String) {
        tmpMapMode = mode
    }

    override fun getTmpMode(): String = tmpMapMode

    /**
     * Clears both the stored mode and the temporary drawings the view keeps on the map.
     */
    override fun clearTempMode() {
        tmpMapMode = ""
        view.clearTmpViewOnMap()
    }

    /**
     * Must be called before start(), clearTempMode() or loadMap(), because view is lateinit and
     * any earlier use throws UninitializedPropertyAccessException. It also hands this presenter
     * back to the view.
     */
    override fun setNewView(view: MapFragmentContract.MapView) {
        this.view = view
        this.view.setPresenter(this)
    }

    override fun start() {
        // Preload runs only when a connection exists. A false SSL result only shows a snackbar and
        // does not stop startup.
        if (checkInternetConnection()) {
            service.preLoad(object : ServiceListener {
                override fun onSSLDone(result: Boolean) {
                    if (!result) {
                        view.showSnackBar()
                    }
                }
            })
        }

        // gson is lateinit, so any use before start() throws.
        gson = Gson()
    }

    override fun loadMap() {
        // The first record whose name equals the current map type is used. With no match, the map
        // falls back to the resource URL below.
        val mapInfo = readMapInfoRealm(realmRepository.getCustomInstance(8))
        val mapInfoData = mapInfo.find {
            it.mapname == viewModel.mapType
        }

        val lang = viewModel.mapLanguage

        // This fixed user and password credential is used only in the fallback branch. The other
        // branches rely on the record's token.
        val credentials: UserCredential = UserCredential(resource.vectorTileUser, resource.vectorTilePassword)

        if (mapInfoData != null) {
            // Any service type other than "Tile" is loaded as a vector tile layer
            if (mapInfoData.service_type != "Tile") {
                // Only "th" selects the Thai URL. Any other language value gets the English one.
                val vectorTileLayer = if (lang == "th") {
                    ArcGISVectorTiledLayer(mapInfoData.service_url_th)
                } else {
                    ArcGISVectorTiledLayer(mapInfoData.service_url_en)
                }

                // With a blank token, no credential is set on the layer.
                if (!mapInfoData.token.isBlank()) {
                    vectorTileLayer.credential = UserCredential.createFromToken(
                        mapInfoData.token, "http://tiles.example")
                }

                // The layer is drawn down to a scale of 1:2000 at most. Zooming in further hides
                // it.
                vectorTileLayer.maxScale = 2000.0

                val basemap = Basemap(vectorTileLayer)
                val map = ArcGISMap(basemap)
                map.initialViewpoint = getLastMapLocation()
                // The listener is attached only while the map is not loaded. After loading, error
                // code 600 reaches the view as "600:NULL", and any other outcome is ignored.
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
                // The hybrid map hides the indoor view instead of preparing indoor data. In this
                // branch, no hybrid line layer is added.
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

                if (!mapInfoData.token.isBlank()) {
                    tileLayer.credential = UserCredential.createFromToken(
                        mapInfoData.token, "http://tiles.example")
                }
                tileLayer.maxScale = 2000.0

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
                if (viewModel.mapType == MAP_HYBRID) {
                    view.hideIndoor()
                    // Only the tiled branch adds the hybrid line layer. Its last flag is true only
                    // for the hybrid map type.
                    prepareHybridLine(mapInfo, true, true)
                } else {
                    prepareIndoor(mapInfo)
                    prepareHybridLine(mapInfo, true, false)
                }
            }
        } else {
            // The fallback always prepares indoor data, whatever the map type.
            val vectorTileLayer = ArcGISTiledLayer(resource.vectorTileUrl)

            vectorTileLayer.credential = credentials

            val basemap = Basemap(vectorTileLayer)
            val map = ArcGISMap(basemap)
            map.initialViewpoint = getLastMapLocation()
            if (map.loadStatus?.name != "LOADED") {
                map.addDoneLoadingListener(object : Runnable {
                    override fun run() {
                        when (vectorTileLayer.loadError?.errorCode) {
                            600 -> {
                                view.onFailed("600:$NULL")
                            }
                            else -> {
                                // Here the 2000.0 cap is applied again after loading, unless the
                                // error code is 600.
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

        // Runs after every branch, so the user's own points load for any map type.
        getMyPoi()
    }

    var serviceFeatureTable: ServiceFeatureTable? = null

    var stopLocation: Route? = null
    var transStopLocation: TranRoute? = null

    var secondRoute: RoutesItem? = null
    var secondTransRoute: PublicrouteItem? = null
    /**
     * Set only through setNewView().
     */
    private lateinit var view: MapFragmentContract.MapView
}
