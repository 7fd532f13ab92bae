/*
 * Hosts the map screen: an ArcGIS MapView with ten graphics overlays, a BottomSheetEx detail
 * panel, a search bar, a slide-out menu and an indoor floor list. A presenter drives all of it
 * through the MapFragmentContract.MapView methods. Touch, scale and navigation listeners pass map
 * positions to the presenter, which answers through display methods such as drawGraphic, showPoi,
 * drawRoute or openLayer; these fill overlays and move the viewpoint. Shared state lives in view
 * tags: the map view's tag holds the current mode string, the menu container's tag its expanded
 * state and the location button's tag its pan state, and most methods branch on them. The overlays
 * are built in onActivityCreated and attached by displayMap, and clearRoute puts back the pin,
 * search text and viewpoint that onRoute stored.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.BackgroundGrid
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.NavigationChangedEvent
import com.esri.arcgisruntime.mapping.view.NavigationChangedListener
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import com.esri.arcgisruntime.symbology.TextSymbol
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import io.realm.RealmResults
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutionException
import kotlinx.android.synthetic.main.fragment_map.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import th.co.bridavio.common.NTPoint
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.AddEditMissingPlaceActivity
import th.co.midetec.nostramap.indoor.IndoorListAdapter
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.log.TrafficLog
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.map.mapActivity.MapViewModelFactory
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.model.LayerSHortLink
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.ShortLink
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.HexColor
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.utils.StandardShare
import th.co.midetec.nostramap.utils.WindowUtils
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapFragment : AbsBaseFragment(), View.OnClickListener,
    MapFragmentContract.MapView,
    IndoorListener,
    BottomSheetEx.BottomSheetListener {

    /**
     * Several of these values also appear as plain literals elsewhere in this class, such as
     * "TAG_DEFAULT", "TAG_ROUTE" and "MENU_COLLAPSE", which are compared against view tags. A
     * value changed here alone no longer matches those checks. TAG_ROUTE and MAP_TAG_ROUTE hold
     * the same text.
     */
    companion object {
        const val MAP_TAG_SEARCH = "TAG_SEARCH"
        private const val MAP_TAG_MARK = "TAG_MARK_ON_MAP"
        private const val MAP_TAG_DIRECTION = "TAG_DIRECTION"
        const val MAP_TAG_ROUTE = "TAG_ROUTE"
        private const val MAP_TAG_FEED = "TAG_VIEW_FEED"
        private const val MAP_TAG_DEFAULT = "TAG_DEFAULT"
        private const val SHARE_POI = "SHARE_POI"
        private const val SHARE_FEED = "SHARE_FEED"

        /**
         * The values 5 and 6 are the identify types for which hideIdenProgressBar recomputes the
         * distance; that method compares the numbers directly rather than these names.
         */
        private const val TYPE_EXTERNAL = 5
        private const val TYPE_EXTERNAL_ERR = 6
        private const val SHARE_REQ_CODE = 45125

        private const val NAVIGATE = "navigate"
        private const val OPEN = "Open"

        private const val NULL = "NULL"

        fun newInstance(): MapFragment {
            return MapFragment()
        }

        const val TAG_ROUTE = "TAG_ROUTE"
        const val TAG_MARK_ON_MAP = "TAG_MARK_ON_MAP"

        const val MENU_EXPANDED = "MENU_EXPANDED"

        const val ROUTE_FRAGMENT = "ROUTE_FRAGMENT"
    }

    /**
     * Detail panel for identify, search and feed results. initInstance binds it to the layout and
     * initBottomSheet rebinds it. onResume may reassign it from tmpBottomSheet.
     */
    internal lateinit var mBottomSheet: BottomSheetEx
    /**
     * Filled in onPause with the current sheet and read back in onResume. The isInitialized check
     * there is needed because this field is lateinit and stays unset until the first pause.
     */
    lateinit var tmpBottomSheet: BottomSheetEx

    /**
     * Holds the tapped-location pin and feature outlines. clearPinGraphic empties it,
     * checkPinOnTouchGraphic tests it, and onRoute takes its first graphic so clearRoute can put
     * it back.
     */
    internal lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    /**
     * Search-result graphics. clearGraphic empties this overlay and hideGraphicForRoute hides it.
     * When leaving route mode, clearRoute refills it from tmpViewOnMapGraphicOverlay.
     */
    lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    lateinit var mRouteGraphicOverlay2: GraphicsOverlay

    /**
     * Main route lines, drawn by drawRoute as stroke-and-fill pairs. mRouteGraphicOverlay2 next to
     * it holds the single grey alternative line.
     */
    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    lateinit var layerGraphicOverlay: GraphicsOverlay


    private lateinit var mTextGraphicOverlay: GraphicsOverlay
    private lateinit var mRoutePinGraphicOverlay: GraphicsOverlay

    lateinit var poiGraphicOverlay: GraphicsOverlay
    /**
     * Copies of search-result graphics, made by showSearchResult while tmpSearch is empty.
     * clearRoute re-adds them to viewOnMapGraphicOverlay, and clearTmpViewOnMap drops them.
     */
    private val tmpViewOnMapGraphicOverlay = ArrayList<Graphic>()

    private var mapModel: MapModel? = null
    internal lateinit var viewModel: MapViewModel
    /**
     * Symbol futures started in initInstance. setSymToLocationDisplay and changeMapMode call
     * get(), which waits on the calling thread until the image symbol is built.
     */
    private lateinit var currentSym: ListenableFuture<PictureMarkerSymbol>
    private lateinit var naviSym: ListenableFuture<PictureMarkerSymbol>
    private lateinit var loadingDialog : MyDialog

    private var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Set by onRoute just before route mode starts and read by clearRoute to put the yellow pin
     * graphic back. tmpSearch and tmpViewPointBeforeRoute hold the search text and viewpoint from
     * the same moment.
     */
    private var tmpYellowPin: Graphic? = null
    private var tmpSearch = ""
    /**
     * Feed item shown in the sheet. onResume shows it again after the sheet is rebound, and
     * onBackPress sets it back to null.
     */
    var tmpFeed: FeedPoi? = null
    /**
     * Once setNotShowMenuButton sets this, leaving navigation auto-pan no longer brings the menu
     * button back. Nothing in this class sets it back to false.
     */
    private var isBlockMenuButton = false
    private lateinit var indoorListAdapter: IndoorListAdapter
    var listener: MapListener? = null

    override fun setNewMap(map: ArcGISMap) {
        requireView().findViewById<MapView>(R.id.mMap_view)?.map = map
    }

    internal var presenter: MapFragmentContract.MapPresenter? = null
    private var tmpViewPointBeforeRoute: Viewpoint? = null
    lateinit var handler: Handler
    /**
     * Compass angles in degrees. hideButton derives turnAngle from the map rotation and then
     * copies it into currentAngle, so each rotateCompassBtn call starts where the previous
     * animation ended.
     */
    var turnAngle = 0F
    var currentAngle = 0F

    var isHideTopRote = true
    private var hideTapIden = ""
    /**
     * Created in onActivityCreated and disposed in onDestroyView, so the bus stops calling
     * checkShowNewLayer once the view is gone.
     */
    private var newLayerSubscription: Disposable? = null

    override fun onFailed(message: String) {
        showAlert("", message)
    }

    override fun setPresenter(presenter: MapFragmentContract.MapPresenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    /**
     * Inflates the layout and sets up the bottom sheet and symbols before the view is returned.
     * That is why initInstance works on the inflated root rather than requireView. The view model
     * comes from the activity's ViewModelProvider, so it is shared with anything else that asks
     * the activity for MapViewModel.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_map, container, false)
        initInstance(v)

        viewModel = ViewModelProvider(requireActivity(), MapViewModelFactory(requireActivity().application)).get(
            MapViewModel::class.java)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)
            .outlineProvider = BottomShadowOutlineProvider(
            R.dimen.rounded_radius_25
            , R.dimen.shadow_elevation_10
        )

        requireView().findViewById<ConstraintLayout>(R.id.card_compass)
            ?.outlineProvider = BottomShadowOutlineProvider(
            R.dimen.bg_white_rounded_21,
            R.dimen.shadow_elevation_4
        )

        requireView().findViewById<ConstraintLayout>(R.id.card_current)
            ?.outlineProvider = BottomShadowOutlineProvider(
            R.dimen.bg_white_rounded_21,
            R.dimen.shadow_elevation_4
        )

        // All ten overlays are created here, before displayMap attaches them or any draw method
        // uses them. Because the fields are lateinit, reaching those methods earlier throws.
        pinOnTouchGraphicOverlay = GraphicsOverlay()
        // Search results use DYNAMIC rendering, and the route, direction and selected-point
        // overlays use STATIC. Overlays built without an argument take the library default mode.
        viewOnMapGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.DYNAMIC)
        mRouteGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mRouteGraphicOverlay2 = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mDirectionsGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mSelectPointGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mTextGraphicOverlay = GraphicsOverlay()
        mRoutePinGraphicOverlay = GraphicsOverlay()
        poiGraphicOverlay = GraphicsOverlay()
        layerGraphicOverlay = GraphicsOverlay()
        handler = Handler()

        // Observed with the activity as lifecycle owner. LiveData hands its current value to a new
        // observer, so a location already held in routeLocation switches into route mode as soon
        // as this observer is registered. A null value does nothing.
        viewModel.routeLocation.observe(requireActivity(), Observer<IdenResult> { iden2 ->
            iden2?.let {
                setRouteMode(it)
            }
        })


        // The bus delivers every String event, but only the exact text "update new layer" triggers
        // checkShowNewLayer. The error, completion and subscribe handlers are empty.
        newLayerSubscription = RXBus.instant.listen(String::class.java)
            .subscribe({
                if (it == "update new layer") {
                    checkShowNewLayer()
                }
            }, {

            }, {

            }, {

            })
    }

    /**
     * The listener returns true for every event, so the map view receives no gestures after this
     * call.
     */
    override fun setDisableTouchMap() {
        requireView().findViewById<MapView>(R.id.mMap_view)
            .setOnTouchListener { v, event -> true }
    }

    /**
     * Asks the presenter to recompute its new-layer state first, because hasNewLayer reads that
     * result. The badge is only ever made visible here; expandMenu is what hides it.
     */
    override fun checkShowNewLayer() {
        presenter?.checkNewLayer()
        if (presenter?.hasNewLayer()!!) {
            visibleView(requireView().findViewById(R.id.new_layer_menu_layout))
        }
    }

    /**
     * Runs while the menu widens. The button stays unclickable from start to end, so a second tap
     * cannot start a collapse mid-animation.
     */
    private val expandMenuListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = true
        }

        override fun onAnimationStart(animation: Animation?) {
            // reverse() plays the 135-to-90 rotation backwards, so the button turns from 90 to 135
            // degrees over 500 ms.
            ObjectAnimator.ofFloat(requireView().findViewById<ImageButton>(R.id.imb_map_menu),"rotation", 135.0f, 90.0f).setDuration(500).reverse()
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = false
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    }

    /**
     * Same click lock for the collapse animation, but without a rotation; expandMenu starts its
     * own rotation animator for that case.
     */
    private val collapseAnimListeenr = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = true
        }

        override fun onAnimationStart(animation: Animation?) {
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = false
        }

    }

    /**
     * Share callback shared by onShareClicked and onShareFeed. It always closes the loading dialog
     * first. It then opens the share chooser for a non-empty link, or shows "No Result" for an
     * empty one.
     */
    private val onSuccess: ((shortLink: String) -> Unit) = {
        loadingDialog.hideLoadingDialog()
        if (it.isNotEmpty()) {
            showStandardDialogShare(it)
        } else {
            showAlert("", "No Result")
        }
    }

    /**
     * Closes the loading dialog. An error without a message shows nothing more.
     */
    private val onFailure: ((Throwable) -> Unit) = {
        loadingDialog.hideLoadingDialog()
        it.message?.let { it1 -> showAlert("", it1) }
    }



    /**
     * Runs from onCreateView on the freshly inflated root. It binds the bottom sheet to its layout
     * with a copy dialog, local repository and favourites helper. It also starts the two location
     * symbol futures and creates the map model and loading dialog, which later methods use without
     * null checks.
     */
    private fun initInstance(rootView: View) {
        // bottom sheet view
        val view = rootView.findViewById<View>(R.id.map_bottom_sheet)
        val copyDialog = CopyDialog(requireActivity())
        coordinatorLayout = rootView.findViewById(R.id.coordinate_mapFm)

        mBottomSheet = BottomSheetEx.newInstance(contextWrapper as ContextWrapper)

        val localRepository = LocalRepository.newInstance(requireContext())
        // Starts the service preload with a null argument; initBottomSheet repeats this step when
        // it rebinds the sheet.
        Services(requireContext()).preLoad(null)
        mBottomSheet.setBottomSheet(view, copyDialog,
                localRepository, FavoriteUtils.getInstance(requireContext().applicationContext))
        mBottomSheet.setListener(this)


        // Both drawables must be bitmap drawables; the cast throws for any other drawable type.
        val pinDrawable = ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.current_location) as BitmapDrawable
        currentSym = PictureMarkerSymbol.createAsync(pinDrawable)

        val BaseDrawable = ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.current_head_up) as BitmapDrawable
        naviSym = PictureMarkerSymbol.createAsync(BaseDrawable)

        mapModel = MapModel.newInstance(requireContext())
        loadingDialog = MyDialog(requireContext())

    }

    /**
     * Called when a map is ready. The map is set up only on the first call, and overlays are
     * attached only while the map view has none. Repeated calls therefore neither replace the map
     * nor add duplicate overlays.
     */
    override fun displayMap(map: ArcGISMap) {
        // First map only: hides attribution, saves the centre point, asks the presenter for image
        // layers and marks the map as loaded in the shared view model. Later maps arrive through
        // setNewMap or switchMap.
        if(requireView().findViewById<MapView>(R.id.mMap_view)?.map == null){
            requireView().findViewById<MapView>(R.id.mMap_view)?.map = map
            requireView().findViewById<MapView>(R.id.mMap_view)?.isAttributionTextVisible = false
            saveLastMapScale()
            presenter?.initImageLayer()
            viewModel.setMapLoaded(true)
        }

        // The order of the adds sets the drawing order: layer graphics sit lowest and route pins
        // highest, above route lines and search results. If any overlay is already present, none
        // is added.
        if(requireView().findViewById<MapView>(R.id.mMap_view)?.graphicsOverlays.isNullOrEmpty()){
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(layerGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(viewOnMapGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(poiGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(pinOnTouchGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mRouteGraphicOverlay2)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mRouteGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mTextGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mDirectionsGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mSelectPointGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).graphicsOverlays.add(mRoutePinGraphicOverlay)
        }
    }

    override fun setAddLocation() {
        goneView(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu))
        goneView(requireView().findViewById<View>(R.id.button_panel))
    }

    /**
     * Wires all interaction once the map is on screen. It starts location display if needed,
     * installs the location symbols and replaces the touch listener. It adds scale, navigation and
     * auto-pan listeners, plus click handlers that all route to onClick. Each call adds new scale
     * and navigation listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setMapTouchable() {


        val mLocationDisplay: LocationDisplay = requireView().findViewById<MapView>(R.id.mMap_view)!!.locationDisplay
        requireView().findViewById<MapView>(R.id.mMap_view).backgroundGrid =  BackgroundGrid(HexColor().getMapBackgroundWhite(), Color.WHITE, 0.1f, 20.0f)
        // Location display starts only if it is not already running; setSymToLocationDisplay then
        // blocks on the symbol futures.
        if (!mLocationDisplay.isStarted) mLocationDisplay.startAsync()
        setSymToLocationDisplay()



        // MapTouchListener replaces the map view's touch handling and receives this fragment, the
        // location display, a context and the map view.
        requireView().findViewById<MapView>(R.id.mMap_view).onTouchListener = MapTouchListener(this, mLocationDisplay, requireContext(), requireView().findViewById(R.id.mMap_view))

        // Reloads layers for the current extent with no specific layer. MapScaleListener receives
        // this runnable together with this fragment.
        val runnable: Runnable = object : Runnable{
           override fun run() {
               getScaleAndExtent(null)
           }
       }
        requireView().findViewById<MapView>(R.id.mMap_view).addMapScaleChangedListener(MapScaleListener(this, runnable))

        // Acts only once navigation has stopped. In default mode it checks for indoor data and
        // reloads layers. In any other mode it only updates the visibility of the route direction
        // dots. The centre point is saved on every event, including while the map is moving.
        requireView().findViewById<MapView>(R.id.mMap_view).addNavigationChangedListener(object: NavigationChangedListener {
            override fun navigationChanged(event: NavigationChangedEvent) {
                if (!event.source.isNavigating) {
                   if(requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_DEFAULT"){
                       checkCurrentScale()
                       getScaleAndExtent(null)
                   }else{
                       checkShowStopPoint()
                   }
                }
                saveLastMapScale()

            }

        })


        // Entering NAVIGATION auto-pan starts location logging. Any other mode clears the probe
        // data and shows the menu button again, unless the button is blocked or the map is in
        // mark-on-map mode.
        requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.addAutoPanModeChangedListener {autoPanModeChangeEvent ->

            when(autoPanModeChangeEvent.autoPanMode){
                LocationDisplay.AutoPanMode.NAVIGATION -> presenter?.locationLogging()
                else -> {
                    presenter?.clearProbeComposite()
                    if(!isBlockMenuButton){
                        if (requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() != "TAG_MARK_ON_MAP") {
                            showMenuBtn()
                        }
                    }
                }
            }
        }

        requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.imb_map_menu).setOnClickListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)?.findViewById<ImageButton>(R.id.btn_delete_search)?.setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)?.findViewById<ImageButton>(R.id.imb_map_fragment_home)?.setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.compass_button).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).findViewById<ImageButton>(R.id.btn_voice_search).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).findViewById<TextView>(R.id.search_tv).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.current_location_button).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.imb_routing_menu).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.imb_layer_menu).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).setOnClickListener(this)

    }

    /**
     * Handles a point given as latitude and longitude by identifying a saved POI graphic at that
     * screen position. A hit opens the POI's details in the sheet. A miss asks the presenter to
     * resolve the point as a long touch, passing the current position, or null when location
     * display is stopped.
     */
    override fun showPoiOnMap(lat: Double, lon: Double) {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        val point = Point(lon, lat, SpatialReferences.wgs84)
        val sPoint = mMap_view.locationToScreen(point)

        // Tolerance of 10 screen pixels, graphics only without popups, and at most one result.
        val isPoi = mMap_view.identifyGraphicsOverlayAsync(poiGraphicOverlay, sPoint, 10.0, false, 1)
        val currentPosition = if (mMap_view.locationDisplay.isStarted)
            mMap_view.locationDisplay.location?.position
        else null
        showPinOnTouchGraphic()

        // Runs after identify finishes. It first clears pins and search graphics. It collapses the
        // menu if expanded, since expandMenu toggles between the two states.
        isPoi.addDoneListener {
            clearGraphic()
            val constraint_map_menu = view!!.findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            if (constraint_map_menu.tag == MENU_EXPANDED)expandMenu()
            // A failed identify ends the handler quietly, with graphics already cleared and
            // nothing shown.
            val identifyResult = try {
                isPoi.get()
            } catch (e: ExecutionException) {
                return@addDoneListener
            }
            if (identifyResult.graphics.isNotEmpty()) {
                // The graphic's "detail" attribute must be JSON for a TempPlace, which is turned
                // into an IdenResult. Type 3 tells singleTabOnGraphic not to load extra content.
                val mapKey=(identifyResult.graphics[0].attributes["mapkey"].toString())
                val result = Gson().fromJson(identifyResult.graphics[0].attributes["detail"]
                    .toString(), TempPlace::class.java).toIdenResult()
                val primaryKey = identifyResult.graphics[0].attributes["id"].toString()
                singleTabOnGraphic(result, primaryKey, 3 ,mapKey)
            } else {
                // Collapses and rebinds the sheet before the presenter lookup, so the result
                // arrives in a fresh sheet.
                mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
                initBottomSheet()
                presenter?.onLongTouch(point, currentPosition, false)
            }

        }
    }

    /**
     * In route mode, hides the direction dots when zoomed out past the scale of entry 13 in the
     * levels of detail. Example: with entry 13 at scale 70000, a map scale of 50000 shows the dots
     * and 90000 hides them. With no list the limit is 0.0, so the dots stay hidden.
     */
    internal fun checkShowStopPoint() {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        if (mMap_view.tag.toString() == TAG_ROUTE) {
            val scale = mMap_view.mapScale
            val levelDetail = viewModel.levelOfDetail.value?.get(13)
            mDirectionsGraphicOverlay.isVisible = scale <= (levelDetail?.scale ?: 0.0)
        }
    }

    /**
     * Picks the scale one step finer than the first level-of-detail entry whose scale is below the
     * current one, using that entry's level plus one as a list index. Example: at map scale 10000,
     * if the first smaller entry has level 16, entry 17's scale is used. When no entry is smaller,
     * or the match is level 18, entry 18 is used. Missing entries fall back to fixed scales.
     */
    internal fun zoomMapLevel18(geometry: Geometry) {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        val currentScale = mMap_view.mapScale
        val zoomScaleLevel = viewModel.levelOfDetail.value?.firstOrNull { currentScale > it.scale }
        val level = zoomScaleLevel?.level ?: 18
        val scale = if (level != 18)
            viewModel.levelOfDetail.value?.getOrNull(level+1)?.scale ?: 4513.9887055
        else
            viewModel.levelOfDetail.value?.getOrNull(18)?.scale ?: 1128.4971765
        presenter?.zoomMore(geometry, scale)
    }

    override fun setNotShowMenuButton() {
        isBlockMenuButton = true
    }

    override fun setMarkOnMapMode() {
        view!!.findViewById<MapView>(R.id.mMap_view)?.tag = TAG_MARK_ON_MAP
    }

    /**
     * Shows a tapped graphic's result. It replaces the pin, collapses and unlocks the sheet, sets
     * the distance from the current location, and hands the result to the sheet. The distance is
     * 0.0 when no location is known. Extra content is loaded for every type except 3.
     */
    override fun singleTabOnGraphic(obj: IdenResult, primaryKey: String, idenType: Int,mapkey :String) {
        clearPinGraphic()
        presenter?.preparePinGraphic(Point(obj.lon, obj.lat, SpatialReferences.wgs84))
        mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheet.setClickable(true)
        pinOnTouchGraphicOverlay.isVisible = true
        obj.distance = getPoiDistance(obj.lat, obj.lon).toDouble()
        hideIdenProgressBar(obj, primaryKey, idenType)
        if (idenType != 3) {
            presenter?.loadExtraContent(obj, NTPoint(obj.lon, obj.lat))
        }
    }

    /**
     * Resets the watermark margin, drops the old pin, and passes the tap to the presenter as a
     * WGS84 point, along with whether the location symbol was touched.
     */
    internal fun normalSingleTap(e: MotionEvent, isTOuchLocationDisplay :Boolean) {
        moveWatermark(8, 0, 0, 0)
        clearPinGraphic()
        presenter?.onTouch(screenToLocation(e.x, e.y), isTOuchLocationDisplay)
    }

    /**
     * Does anything only when a current location is known. A pending shared link with latitude,
     * longitude and level centres on that point at that level's scale. Otherwise the map centres
     * on the current position at entry 14's scale; a missing entry gives 50000.
     */
    override fun zoomToCurrent(levelsOfDetail: List<LevelOfDetail>) {
        try {
            val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
            val location = mMap_view?.locationDisplay?.location?.position
            if (location != null) {
                with(ShareLink) {
                    if (lat != "" && lon != "" && lev != "") {
                        mMap_view.setViewpointCenterAsync(Point(lon!!.toDouble(),lat!!.toDouble(),
                            SpatialReferences.wgs84),levelsOfDetail?.getOrNull(lev!!.toInt())?.scale ?: 50000.0)
                    } else {
                        mMap_view.setViewpointCenterAsync(mMap_view.locationDisplay?.location?.position,
                            levelsOfDetail?.getOrNull(14)?.scale ?: 50000.0)
                    }
                }
                presenter?.getOpenLayerList()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        // The shared link is cleared here even when no location was known, so it is used at most
        // once.
        ShareLink.clear()
    }

    /**
     * Puts the location button back in its "normal" state: default icon, default and course
     * symbols, auto-pan off, and WindowUtils.unLock. changeMapMode calls this to leave "navigate".
     */
    internal fun setSymToLocationDisplay() {
        val locationDisplayDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_current)
        val current_location_button = view!!.findViewById<ImageButton>(R.id.current_location_button)
        current_location_button.setImageDrawable(locationDisplayDrawable)
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        mMap_view.locationDisplay.setDefaultSymbol(currentSym.get())
        mMap_view.locationDisplay.setCourseSymbol(naviSym.get())
        mMap_view.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.OFF
        current_location_button.tag = "normal"
        WindowUtils.unLock(activity)
    }

    /**
     * The first matching branch wins. If the button panel is visible and a hideable sheet is being
     * hidden, the controls fade out. If the search panel is hidden, the controls come back only
     * when a fragment is found under ROUTE_FRAGMENT but not added; otherwise, including when none
     * is found, the button panel is hidden. For a visible panel, a non-hideable sheet shows the
     * menu and applies the state, while a hideable one applies only a collapse.
     */
    override fun dialogHandler(isHideable: Boolean, state: Int, touchCurrent: Boolean) {
        val button_panel = view!!.findViewById<View>(R.id.button_panel)
        val map_search_panel = view!!.findViewById<ConstraintLayout>(R.id.map_search_panel)
        val constraint_map_menu = view!!.findViewById<ConstraintLayout>(R.id.constraint_map_menu)
        when {
            button_panel.visibility == View.VISIBLE && mBottomSheet.sheetHideable && state == BottomSheetBehavior.STATE_HIDDEN -> {
                hideButton()
            }
            map_search_panel.visibility == View.GONE -> {
                if(requireActivity().supportFragmentManager.findFragmentByTag(ROUTE_FRAGMENT)?.isAdded == false) {
                    showAndHideBottomSheet(state, isHideable)
                    showButton()
                } else button_panel.goneView()
            }
            button_panel.visibility == View.VISIBLE && !mBottomSheet.sheetHideable -> {
                constraint_map_menu.visibility = View.VISIBLE
                showAndHideBottomSheet(state, isHideable)
            }
            button_panel.visibility == View.VISIBLE && mBottomSheet.sheetHideable && state ==  BottomSheetBehavior.STATE_COLLAPSED -> {
                showAndHideBottomSheet(state, isHideable)
            }
        }
        mBottomSheet.setLongClickable(touchCurrent)
    }

    private fun showAndHideBottomSheet(state: Int, hideable: Boolean) {
        mBottomSheet.sheetState = state
    }

    /**
     * Rotates about the button centre over 200 ms. fillAfter keeps the final angle; without it, a
     * view animation snaps back when it ends.
     */
    internal fun rotateCompassBtn(current: Float, turn: Float) {
        RotateAnimation(current, turn,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f).apply {
            duration = 200
            fillAfter = true
        }.let { rotateAnimation ->
            view!!.findViewById<ImageButton>(R.id.compass_button).startAnimation(rotateAnimation)
        }
    }

    /**
     * Cycles the button tag normal, recenter, navigate, normal. Recenter only turns on auto-pan.
     * Navigate keeps the screen on, takes a wake lock, follows the course with the heading symbol
     * and hides the compass card. The third tap calls setSymToLocationDisplay to undo all of this.
     */
    override fun changeMapMode() {
        val currentLocationButton = requireView().findViewById<ImageButton>(R.id.current_location_button)
        val mapView = requireView().findViewById<MapView>(R.id.mMap_view)
        if (currentLocationButton.tag == "normal") {
            val btn = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_current_press)
            currentLocationButton.setImageDrawable(btn)
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
            currentLocationButton.tag = "recenter"

        } else if (currentLocationButton.tag == "recenter") {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val btn = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_lock)
            currentLocationButton.setImageDrawable(btn)
            currentLocationButton.tag = "navigate"
            WindowUtils.wakeLock(activity)

            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.NAVIGATION
            mapView.locationDisplay.courseSymbol = naviSym.get()
            mapView.locationDisplay.defaultSymbol = naviSym.get()
            goneView(requireView().findViewById<ConstraintLayout>(R.id.card_compass))

            // The height factor sets where the location symbol sits, as a fraction of the view
            // height from the bottom. It is placed higher, at 0.3, when the sheet is collapsed,
            // and at 0.15 otherwise.
            if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mapView.locationDisplay.navigationPointHeightFactor = 0.3f
            } else {
                mapView.locationDisplay.navigationPointHeightFactor = 0.15f
            }

        } else if (currentLocationButton.tag == "navigate") {
            setSymToLocationDisplay()
        }

    }

    /**
     * The bus subscription and the map view are disposed before the base class tears down the
     * view, while the view can still be found.
     */
    override fun onDestroyView() {
        newLayerSubscription?.dispose()
        view?.findViewById<MapView>(R.id.mMap_view)?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * For types 5 and 6, the result's distance is recomputed from the current location before
     * display. The sheet then becomes clickable again and receives the result, key and type.
     */
    override fun hideIdenProgressBar(
        result: IdenResult?, primaryKey: String, idenType: Int
    ) {
        if ((idenType == 5 || idenType == 6) && result != null) {
            result.distance = getPoiDistance(result.lat, result.lon).toDouble()
        }
        mBottomSheet.setClickable(true)
        mBottomSheet.hideProgressBar(result, primaryKey, idenType)
    }

    /**
     * Locks the sheet and its layout while an identify runs, and shows the spinner in place of the
     * header. hideIdenProgressBar unlocks it.
     */
    override fun showIdenProgressBar() {
        mBottomSheet.setClickable(false)
        requireView().findViewById<View>(R.id.map_bottom_sheet).isClickable = false
        requireView().findViewById<ProgressBar>(R.id.progressBar_iden).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.iden_header).visibility = View.GONE
    }

    /**
     * Margins are raw pixel values applied to the watermark container's coordinator layout params.
     * Nothing happens if the container is absent. Most callers pass 8, 0, 0, 0.
     */
    override fun moveWatermark(left: Int, top: Int, right: Int, bottom: Int) {
        val constraintDodgeBs = requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs)
        if (constraintDodgeBs != null) {
            val layoutParams = constraintDodgeBs.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.setMargins(left, top, right, bottom)
            constraintDodgeBs.layoutParams = layoutParams

        }

    }

    /**
     * Same margin update for the indoor floor list, used when the sheet collapses or hides.
     */
    private fun moveIndoorList(left: Int, top: Int, right: Int, bottom: Int) {
        val rcvIndoorList = requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)
        if (rcvIndoorList != null) {
            val layoutParams = rcvIndoorList.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.setMargins(left, top, right, bottom)
            rcvIndoorList.layoutParams = layoutParams

        }
    }

    // Falls back to (0, 0) when the screen point can't be resolved to a map location.
    internal fun screenToLocation(x: Float, y: Float): Point {
        return try {
            val mapView = view!!.findViewById<MapView>(R.id.mMap_view)
            // Screen coordinates are truncated to whole pixels. The map point is projected to
            // WGS84, so x is longitude and y is latitude.
            GeometryEngine.project(mapView?.screenToLocation(android.graphics.Point(x.toInt(), y.toInt())), SpatialReferences.getWgs84()) as Point
        } catch (npe: NullPointerException) {
            Point(0.0, 0.0)
        }
    }

    /**
     * Adds the graphic to the pin overlay. It pans to point unless that equals Point(0.0, 0.0),
     * the fallback from screenToLocation. A null zoom keeps the current scale, and a null duration
     * uses 0.5 seconds.
     */
    override fun drawGraphic(
        graphic: Graphic?, point: Point?, zoomLevel: Double?, duration: Float?
    ) {
        pinOnTouchGraphicOverlay.graphics.add(graphic)
        if (point != Point(0.0, 0.0)) {
            val mapView = requireView().findViewById<MapView>(R.id.mMap_view)

            val scale = zoomLevel ?: mapView.mapScale
            val doms = duration ?: 0.5f

            mapView.setViewpointAsync(Viewpoint(point, scale), doms)
        }
    }

    override fun clearGraphic() {
        clearPinGraphic()
        if (viewOnMapGraphicOverlay.graphics.isNotEmpty()) viewOnMapGraphicOverlay.graphics.clear()
    }

    /**
     * True when the pin overlay holds at least one graphic.
     */
    override fun checkPinOnTouchGraphic(): Boolean {
        return pinOnTouchGraphicOverlay.graphics != null && pinOnTouchGraphicOverlay.graphics.isNotEmpty()
    }

    override fun hidePinOnTouchGraphic() {
        pinOnTouchGraphicOverlay.isVisible = false
    }

    override fun showPinOnTouchGraphic() {
        pinOnTouchGraphicOverlay.isVisible = true
    }

    override fun clearPinGraphic() {
        if (pinOnTouchGraphicOverlay.graphics.isNotEmpty()) pinOnTouchGraphicOverlay.graphics.clear()
    }

    /**
     * Steps back one level per call. An expanded sheet collapses. A collapsed sheet hides and its
     * pin is removed. Otherwise the map returns to default mode with the search bar, graphics and
     * text cleared, and the listener goes back to search. The saved feed is dropped in every case.
     */
    override fun onBackPress() {
        if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheet.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        } else if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheet.setSheetState(BottomSheetBehavior.STATE_HIDDEN)
            moveWatermark(8, 0, 0, 0)
            clearPinGraphic()
        } else {
            requireView().findViewById<MapView>(R.id.mMap_view).tag = "TAG_DEFAULT"
            hideSearchBarButton()
            clearGraphic()
            clearText()
            listener?.backToSearch(false)
        }

        tmpFeed = null
    }

    /**
     * Leaves feed view: hides the back arrow and lets the listener show feed and special content
     * again. It also clears the map tag, restores the search panel and layer graphics, and hides
     * the sheet. onClick does the same for the arrow button.
     */
    override fun onBackFromFeed() {
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).visibility = View.GONE
        listener?.unHideFeedAndSpec()
        presenter?.clearMapTag()
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility = View.VISIBLE
        clearPinGraphic()
        clearBottomSheetMap()
        layerGraphicOverlay.isVisible = true
    }

    override fun hideImbBackFromViewFeed() {
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).visibility = View.GONE
    }

    private fun clearText() {
        requireView().findViewById<TextView>(R.id.search_tv).text = ""
    }

    override fun setExtraContent(extraContent: ExtraContent) {
        mBottomSheet.setExtraContent(extraContent)
    }

    /**
     * Request code 1 is reported to the activity's result handler when the resolution dialog
     * closes.
     */
    override fun showLocationAlert(it: ResolvableApiException?) {
        it?.startResolutionForResult(activity, 1)
    }

    override fun isHasSearch(): Boolean {
        return requireView().findViewById<TextView>(R.id.search_tv).text.isNotEmpty()
    }

    /**
     * Like onBackPress, except that with the search panel hidden it only brings the controls back.
     * In any remaining case it asks the presenter whether the app may close.
     */
    override fun checkDoubleBackPress() {
        when {
            mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_EXPANDED -> mBottomSheet.setSheetState(
                BottomSheetBehavior.STATE_COLLAPSED
            )
            mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED -> {
                mBottomSheet.setSheetState(BottomSheetBehavior.STATE_HIDDEN)
                moveWatermark(8, 0, 0, 0)
                clearPinGraphic()
            }
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)?.visibility == View.GONE -> showButton()
            else -> presenter?.isCloseable()
        }
    }

    override fun showSnackBar() {
        val v = requireView().findViewById<View>(R.id.coordinate_mapFm) as CoordinatorLayout
        TSnackBar(requireContext()).getTopSnackBar(v, "", "No Internet Connection", 0)
            .show()
    }

    override fun closeApp() {
        activity?.finish()
    }

    override fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * onClick reads this tag: BACK_TO_SEARCH_PAGE makes the home button clear the map and return
     * to search instead of opening the login screen.
     */
    override fun setSearchBackIcon() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.ic_back)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.BACK_TO_SEARCH_PAGE.toString()
    }

    /**
     * Empty text resets the bar to its default look. Any other text shows the delete button and
     * turns home into a back button.
     */
    override fun setSearchBarText(edt: String) {
        requireView().findViewById<TextView>(R.id.search_tv)?.text = edt
        if (edt.isEmpty()) setDefaultMenu()
        else {
            val v = requireView().findViewById<ImageButton>(R.id.btn_delete_search)
            v.visibleView()
            setSearchBackIcon()
        }
    }

    internal fun showSearch() {
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    /**
     * If the compass card is already visible, the controls fade out at once. Otherwise the compass
     * turns to match the map: rotation 30 gives turnAngle -30, and rotation 300 gives 60. In
     * default mode, a rotation from 6 to 354 degrees shows the compass card and returns without
     * hiding anything.
     */
    internal fun hideButton() {
        if(requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibility==View.VISIBLE){

        }else{
            val mapRotation = requireView().findViewById<MapView>(R.id.mMap_view).mapRotation.toFloat()
            turnAngle = (if (mapRotation < 180) mapRotation * -1.0f else 360.0f - mapRotation)
            rotateCompassBtn(currentAngle, turnAngle)
            currentAngle = turnAngle
            if ( ((mapRotation.toInt()) in 6..354 && requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_DEFAULT"))  {
                requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibleView()
                return
            }
        }
        fadeOutButtonToBottom()
    }

    /**
     * The panels are set GONE and given exit animations; the button panel and the menu share one
     * animation object.
     */
    private fun fadeOutButtonToBottom() {
        val animBottom = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_bottom)
        val animTop = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_top)
        requireView().findViewById<View>(R.id.button_panel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility = View.GONE
        requireView().findViewById<View>(R.id.button_panel).startAnimation(animBottom)
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).startAnimation(animTop)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            .startAnimation(animBottom)
    }

    /**
     * Resets the menu first, then makes the button panel and menu visible. The fade-in plays only
     * when the search panel was hidden, so a second call while it is shown does not animate again.
     */
    internal fun showButton() {
        setDefaultMapMenu()

        requireView().findViewById<View>(R.id.button_panel).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.VISIBLE
        if (requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility != View.VISIBLE) {
            val animBottom = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_bottom)
            val animTop = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top)
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                .startAnimation(animBottom)
            requireView().findViewById<View>(R.id.button_panel).startAnimation(animBottom)
            requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibleView()
            requireView().findViewById<ConstraintLayout>(R.id.map_search_panel)
                .startAnimation(animTop)
        }
    }

    /**
     * Collapses the menu at once, without animation. It hides the four menu buttons, resets the
     * arrow rotation, tags the menu "MENU_COLLAPSE" and sets its width to 56 dp. It then resets
     * the watermark.
     */
    internal fun setDefaultMapMenu() {
        requireView().findViewById<ImageButton>(R.id.imb_layer_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_routing_menu)?.visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imb_map_menu)?.
            rotation = 0F
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)?.tag =
            "MENU_COLLAPSE"
        if (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu) != null) {
            val layoutParams: ViewGroup.LayoutParams? =
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)!!.layoutParams
            // 56 dp converted with the screen density, for example 154 px at a density of 2.75.
            val width56 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56F, resources.displayMetrics)
            layoutParams?.width = width56.toInt()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                ?.layoutParams = layoutParams
        }
        with(requireView().findViewById<ImageButton>(R.id.imb_map_menu)) {
            this.isClickable = true
        }
        setDefaultWaterMark()
    }

    /**
     * Shows the search panel with the home button in its open-drawer role.
     */
    override fun showSearchBarButton() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    /**
     * Hides the search panel and the home and delete buttons. The home button is left in its
     * open-drawer role for when the panel returns.
     */
    private fun hideSearchBarButton() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_delete_search).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).goneView()
    }

    /**
     * Keeps the search panel visible but resets the home icon and tag and hides the delete button.
     */
    private fun setDefaultMenu() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home)
            .setImageResource(R.drawable.icon_nav_home)
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.OPEN_NAV_DRAW_MENU.toString()
        requireView().findViewById<ImageButton>(R.id.btn_delete_search).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibleView()
    }

    /**
     * Hides the panel but leaves the home tag at BACK_TO_SEARCH_PAGE. When the panel returns, the
     * home button acts as back until setDefaultMenu or showSearchBarButton resets it.
     */
    private fun hideSearchBarToRout() {
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).tag =
            HomeAsUpButtonType.BACK_TO_SEARCH_PAGE.toString()
        requireView().findViewById<ImageButton>(R.id.imb_map_fragment_home).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).goneView()
    }

    private fun setDefaultWaterMark() {
        moveWatermark(8, 0, 0, 0)
    }

    /**
     * presenter.start runs on every start; the log only records whether a map has been set.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
        if (requireView().findViewById<MapView>(R.id.mMap_view).map == null)
            Log.i("map", "isNull")
        else
            Log.i("map", "isNotNull")
    }

    /**
     * Resumes the map view and location display paused in onPause, reloads POIs, resets the search
     * hint and rechecks new layers. It also restores the sheet saved in onPause and shows the
     * saved feed again if there is one.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mMap_view).resume()
        if (!requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.isStarted) {
            requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.startAsync()
        }
        onDbChange()
        setDefaultText()
        checkShowNewLayer()
        if (this::tmpBottomSheet.isInitialized) {
            mBottomSheet = tmpBottomSheet
        }
        mBottomSheet.updateBottomSheet()
        if (tmpFeed != null) {
            mBottomSheet.setFeedItem(tmpFeed!!, BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    /**
     * Rebinds the sheet to its layout with new helpers, sets this fragment as its listener,
     * refreshes it and locks it. showPoiOnMap calls this before a long-touch lookup.
     */
    override fun initBottomSheet() {
        val mCopy = CopyDialog(requireActivity())

        val userLocationRepository = LocalRepository.newInstance(requireContext())

        /** PreLoad Service */
        val mPreLoad = Services(requireContext())
        mPreLoad.preLoad(null)

        val mFavoriteUtils = FavoriteUtils.getInstance(requireContext().applicationContext)
        mBottomSheet.setBottomSheet(
                requireView().findViewById(R.id.map_bottom_sheet),
                mCopy,
                userLocationRepository,
                mFavoriteUtils
        )

        mBottomSheet.listener = this
        mBottomSheet.updateBottomSheet()
        mBottomSheet.setFeedResult()
        mBottomSheet.lockBottomSheet()
    }

    private fun setDefaultText(){
        requireView().findViewById<TextView>(R.id.search_tv).hint = contextWrapper.getStringResource(R.string.type_here_to_search)
    }

    /**
     * Location display and the map view are paused before the base class, and the sheet is
     * remembered for onResume.
     */
    override fun onPause() {
        requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.stop()
        requireView().findViewById<MapView>(R.id.mMap_view).pause()
        tmpBottomSheet = mBottomSheet
        super.onPause()
    }

    override fun onStop() {
        val screenCenter: android.graphics.Point = AndroidResources(requireContext()).getScreenCenter()
        // Stores the map point under the screen centre, with the current scale, only when the
        // map's load status is LOADED and the point resolves. The presenter is stopped either way.
        when (requireView().findViewById<MapView?>(R.id.mMap_view)?.map?.loadStatus?.name) {
            "LOADED" -> {
                val mapPoint = requireView().findViewById<MapView>(R.id.mMap_view).screenToLocation(screenCenter)
                if (mapPoint != null && presenter != null) {
                    presenter?.saveLastMapLocation(mapPoint, requireView().findViewById<MapView>(R.id.mMap_view).mapScale)
                }
            }
            else -> { }
        }

        presenter?.stop()
        super.onStop()
    }

    /**
     * The host activity must implement MapListener; any other host fails at attach with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is MapListener) {
            throw RuntimeException("$context must implement MapListener")
        }
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Hides the sheet and resets the watermark only when the sheet is not already hidden.
     */
    override fun clearBottomSheetMap() {
        if (mBottomSheet.sheetState != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheet.sheetState = BottomSheetBehavior.STATE_HIDDEN
            moveWatermark(8,0,0,0)
        }
    }

    /**
     * Brings back a pin still held in the overlay, for example after it was hidden, and collapses
     * the sheet for it.
     */
    override fun showTempIden() {
        val graphics = pinOnTouchGraphicOverlay.graphics
        if (graphics.isNotEmpty()) {
            pinOnTouchGraphicOverlay.isVisible = true
            mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun showBottomSheetMap() {
        mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun checkBottomSheetMap(): Boolean {
        return mBottomSheet.sheetState == BottomSheetBehavior.STATE_HIDDEN
    }

    override fun hideSearchPanelBtn() {
        clearText()
        hideSearchBarButton()
    }

    override fun hideSearchPanel() {
        hideSearchBarToRout()
    }

    override fun hideSearchPanelMenu() {
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility = View.GONE
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).visibility = View.VISIBLE
    }

    /**
     * On collapse, the watermark margins go to zero and the indoor list gets a bottom margin from
     * pixelToDp(20). isAdded guards the context call once the fragment is detached.
     */
    override fun onBottomSheetCollapse() {
        moveWatermark(0,0,0,0)
        if (isAdded) {
            moveIndoorList(0, 0, 24, AndroidResources(requireContext()).pixelToDp(20))
        }
    }

    /**
     * When the sheet is hidden, the indoor list takes pixelToDp(80) as its bottom margin.
     */
    override fun onBottomSheetHidden() {
        if (isAdded) {
            moveIndoorList(0, 0, 24, AndroidResources(requireContext()).pixelToDp(80))
        }
    }

    /**
     * Saves what clearRoute needs when coming back from routing: the current mode, search text,
     * first pin graphic and centre-and-scale viewpoint. The pin overlay must not be empty here,
     * since first() throws otherwise. The location is then handed to the view model's
     * setRouteLocation.
     */
    override fun onRoute(location: IdenResult) {
        val tmpMode = requireView().findViewById<MapView>(R.id.mMap_view).tag.toString()
        tmpSearch = requireView().findViewById<TextView?>(R.id.search_tv)?.text.toString()
        this.tmpYellowPin = pinOnTouchGraphicOverlay.graphics.first()
        this.tmpViewPointBeforeRoute = requireView().findViewById<MapView>(R.id.mMap_view).getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)
        presenter?.setTmpMode(tmpMode)
        if (location != null){
            viewModel.setRouteLocation(location)
        }
    }

    /**
     * location must not be null, since it is forced with !!. Nothing happens once the fragment is
     * detached.
     */
    override fun openFeedBack(location: IdenResult?) {
        if (isAttach()){
            startActivity(AddEditMissingPlaceActivity.getIntent(location!!,requireActivity()))
            mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Each circle goes on the map. While onRoute has saved no search text, the circle is also kept
     * so clearRoute can restore it.
     */
    override fun showSearchResult(circleGp: Graphic) {
        viewOnMapGraphicOverlay.graphics.add(circleGp)
        if (tmpSearch.isEmpty() || tmpSearch.isNullOrEmpty()){
            tmpViewOnMapGraphicOverlay.add(circleGp)
        }
    }

    /**
     * Pans over one second and clears earlier pins and search graphics. A position below zero only
     * pans. Otherwise the chosen result takes its coordinates from its first route point when it
     * has one, with y as latitude and x as longitude. With isZoomPoi it is shown in the sheet with
     * extra content and a pin; without it, the sheet is hidden.
     */
    override fun panToSearchResult(vp: Viewpoint, idenResult: List<IdenResult>, isZoomPoi: Boolean, position: Int) {
        requireView().findViewById<MapView>(R.id.mMap_view).setViewpointAsync(vp, 1f)
        viewOnMapGraphicOverlay.isVisible = true
        clearGraphic()
        if (position >= 0) {
            val result = idenResult[position]
            result.latLonRoute1.firstOrNull()?.apply {
                result.lat = this.y
                result.lon = this.x
            }

            if (isZoomPoi) {
                mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
                hideIdenProgressBar(idenResult[position], "", 1)
                presenter?.loadExtraContent(result, NTPoint(result.lon, result.lat))
                presenter?.preparePinGraphic(Point(result.lon, result.lat, SpatialReferences.getWgs84()))

            } else {
                clearBottomSheetMap()
            }
        }

    }

    /**
     * Clears earlier results, then shows this search result directly in a collapsed sheet with
     * identify type 1 and one circle graphic.
     */
    override fun showSearchWithBts(searchResult: IdenResult, primaryKey: String, circleGP: Graphic) {
        clearBottomSheetMap()
        clearGraphic()
        mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheet.hideProgressBar(searchResult, primaryKey, 1)
        viewOnMapGraphicOverlay.graphics.add(circleGP)
    }

    /**
     * Below the scale threshold, outside route mode and on the "StreetMap" type, asks the
     * presenter for indoor features in the visible extent and leaves the floor list as it is.
     * Every other case hides the list.
     */
    private fun checkCurrentScale() {
        if (requireView().findViewById<MapView>(R.id.mMap_view).mapScale < 9207.97 && requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() != "TAG_ROUTE") { //indoor level
                if (viewModel.mapType == "StreetMap") {
                    presenter?.let { presenter->
                        val visibleArea = requireView().findViewById<MapView>(R.id.mMap_view).visibleArea
                        val envelope: Envelope = visibleArea.extent
                        presenter.queryFeatureLayer(envelope)
                    }
                    return
                }
        }
        requireView().findViewById<RecyclerView?>(R.id.rcv_indoor_list)?.visibility = View.GONE
    }

    /**
     * Same indoor query as checkCurrentScale, without the scale and mode checks.
     */
    override fun queryIndoor() {
        presenter?.let { presenter->
            val visibleArea = requireView().findViewById<MapView>(R.id.mMap_view).visibleArea
            val envelope: Envelope = visibleArea.extent
            presenter.queryFeatureLayer(envelope)
        }
    }

    /**
     * Builds a floor list for the given indoor result. The layout manager is reversed, so the
     * first item sits at the bottom, and the list scrolls to the default floor index.
     */
    override fun showIndoorRcv(indoorObj: Indoor) {


        val rcv = requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)
        if (rcv != null) {
            // The divider is added only when none exists, so repeated calls do not stack dividers.
            if (rcv.itemDecorationCount == 0) {

                val dividerItemDecoration = DividerItemDecoration(requireContext().applicationContext,DividerItemDecoration.VERTICAL)
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.addItemDecoration(dividerItemDecoration)

            }
        }
        indoorListAdapter = IndoorListAdapter(indoorObj)
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,true)
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.adapter = indoorListAdapter
        setRcvVisible()
        indoorListAdapter.setListener(this)


        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.scrollToPosition(indoorObj.defaultFl)

    }

    override fun setRcvVisible() {

        if (requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility != View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.VISIBLE
        }


    }

    /**
     * A tapped floor goes to the presenter twice: once to show that floor and once to remember it.
     */
    override fun onFloorSelecterListener(indoorObj: Indoor) {
        presenter?.selectedFloor(indoorObj)
        presenter?.putClickedFloor(indoorObj)
    }

    override fun hideIndoor() {
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).invisibleView()
    }

    /**
     * Hides the floor list and replaces the stored adapter with one built for the given result.
     */
    override fun clearIndoorListView(indoorResult: Indoor){
        indoorListAdapter = IndoorListAdapter(indoorResult)
        indoorListAdapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
    }

    override fun showFeatureExtent(featureExt: Graphic) {
        pinOnTouchGraphicOverlay.graphics.add(featureExt)
    }

    /**
     * Adds the layer only if the map is set and does not already hold it. With no map, the
     * contains check yields null rather than false, so nothing is added.
     */
    override fun displayBuilding(mapImageLayer: ArcGISMapImageLayer) {
        if (requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.contains(mapImageLayer) == false)
            requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(mapImageLayer)
    }

    /**
     * Same guard as displayBuilding, for the tiled hybrid line layer.
     */
    override fun displayDependMap(hybridLineLayer: ArcGISTiledLayer?) {
        if (requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.contains(hybridLineLayer) == false)
            requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(hybridLineLayer)


    }

    /**
    Direction
     */

    override fun routeGraphicisNotEmpty(): Boolean {
        // True while a main route is drawn.
        return mRouteGraphicOverlay.graphics.isNotEmpty()
    }

    /**
     * Replaces the main route with one black 8 px stroke and one coloured 7 px line per polyline,
     * then fits the view to extent over one second. The alternative overlay is cleared; it gets
     * one grey 6 px line tagged with mode when pointCollection2 is present and not empty.
     * lineColor must hold a colour resource for every polyline index.
     */
    override fun drawRoute( pointCollection: ArrayList<Polyline>, pointCollection2: Polyline?, extent: Envelope, lineColor : ArrayList<Int> , mode: String) {

        // clear current graphic result
        mRouteGraphicOverlay.graphics?.let {
            mRouteGraphicOverlay.graphics.clear()

                //แสดงพื้นที่เส้นทาง
                for ((index, line) in pointCollection.withIndex()) {

                    val strokeSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), R.color.black), 8f )
                    val lineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), lineColor[index]), 7f )
                    val path1 = Graphic(line, lineSymbol)
                    val path0 = Graphic(line, strokeSymbol)

                    // The stroke is added before the coloured line so the line draws over it,
                    // leaving half a pixel of black on each side.
                    mRouteGraphicOverlay.graphics.add(path0)

                    mRouteGraphicOverlay.graphics.add(path1)

                }

                requireView().findViewById<MapView>(R.id.mMap_view).setViewpointAsync(Viewpoint(extent), 1f)
        }

        mRouteGraphicOverlay2.let {
            mRouteGraphicOverlay2.graphics?.let {
                mRouteGraphicOverlay2.graphics.clear()
                if (pointCollection2 !== null) {
                    if (!pointCollection2.isEmpty) {
                        val strokeSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), R.color.greyLine) , 6f )
                        val lineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), R.color.darkgreyLine), 10f )
                        val pathAttributes = HashMap<String, Any>()
                        pathAttributes["mode"] = mode
                        val path0 = Graphic(pointCollection2, pathAttributes, strokeSymbol)
                        mRouteGraphicOverlay2.graphics.add(path0)
                    }

                }
            }
        }
    }

    override fun getTransNaveColor( naveType: String, btsColor: String? ): Int? {
        return listener?.getTransNaveColor( naveType, btsColor )
    }

    override fun getTransNaveIcon( naveType: String ): Int? {
        return listener?.getTransNaveIcon( naveType )
    }

    /**
     * Replaces the direction dots with one white circle per point. Each dot records its index, the
     * stop count and how many stops have been passed; the counter rises when a point equals the
     * next stop. Example: points A, B, C, D with stops B, D give A 0, B 1, C 1, D 2. Stops must
     * appear in the same order as the points, or later stops are never counted.
     */
    override fun drawPointDirections( point: ArrayList<Point?>, pointStop: ArrayList<Point?>, mode: String ) {

        mDirectionsGraphicOverlay.let {
            it.graphics?.let{graphics ->
                graphics.clear()
                val simpleMarkerSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, ContextCompat.getColor(requireContext(), R.color.white), 7f)

                var mPointStopCount = 0

                for ((index, item) in point.withIndex()) {


                    val pointAttr = HashMap<String, Any>()
                    pointAttr["directions"] = index
                    pointAttr["stopPointSize"] = pointStop.size

                    if ( item == pointStop.getOrNull(mPointStopCount) ) {
                        mPointStopCount++
                    }

                    pointAttr["stopPoint"] = mPointStopCount
                    pointAttr["mode"] = mode

                    val pin = Graphic(item, pointAttr, simpleMarkerSymbol)

                    mDirectionsGraphicOverlay.graphics.add(pin)

                }
            }
        }
    }

    /**
     * Marks one point with two translucent rings, 22 and 32 px, under a 7 px white dot. The dot is
     * added last so it draws on top.
     */
    override fun drawSelectPointDirections( point: Point ) {
        mSelectPointGraphicOverlay.let {
            it.graphics?.let { graphics ->
                graphics.clear()
                val simpleMarkerSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, ContextCompat.getColor(requireContext(), R.color.white), 7f)
                val simpleMarkerSymbolOutLine = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,  Color.argb(80,44,43,28), 22f)
                val simpleMarkerSymbolOutLine2 = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE,  Color.argb(60,44,43,28), 32f)
                val pin = Graphic(point, simpleMarkerSymbol)
                val pin2 = Graphic(point, simpleMarkerSymbolOutLine)
                val pin3 = Graphic(point, simpleMarkerSymbolOutLine2)
                mSelectPointGraphicOverlay.graphics.add(pin2)
                mSelectPointGraphicOverlay.graphics.add(pin3)
                mSelectPointGraphicOverlay.graphics.add(pin)
            }
        }
    }

    override fun callOutDirections(icon: Int?, text: String, detail: String, isLast: Boolean? ) {
        listener?.onViewDirectionRoute( icon, text, detail, isLast )
    }

    /**
     * Projects to Web Mercator and centres on the middle of the geometry's extent at the given
     * scale.
     */
    override fun zoomInCallOut( geometry: Geometry, scale: Double ) {
        val polygon = GeometryEngine.project(geometry, SpatialReferences.getWebMercator())
        val centerPoint = Point(polygon.extent.center.x, polygon.extent.center.y, SpatialReferences.getWebMercator())
        requireView().findViewById<MapView>(R.id.mMap_view).setViewpointCenterAsync(centerPoint, scale)
    }

    override fun hideCallOutAndDirectionGraphics() {
        listener?.hideViewDirectionRoute()

        mSelectPointGraphicOverlay.let {
            it.graphics?.let { graphics ->
                graphics.clear()
            }
        }
    }

    /**
     * Replaces the callout with one text graphic at location, showing the total time as
     * hours:minutes and, in most cases, the length. totalTime is split by 60, so 135 gives "2:15"
     * and 65 gives "1:05". The format depends on whether the length reaches 1000 and the hours
     * reach 1; lengths of 1000 or more are passed divided by 1000. Example: length 2500 and time
     * 45 use text_call_out_m_km with "0:45" and 2.5. A negative length uses text_call_out_m_m.
     */
    override fun showCalloutWithLocationCoordinates(location: Point, totalLength: Double, totalTime: Double) {
        mTextGraphicOverlay.graphics.apply {
            if (this != null) {
                clear()
                val textSymbol = TextSymbol().apply {
                    size = 12f
                    backgroundColor = ContextCompat.getColor(requireContext(), R.color.color_00000029)
                    horizontalAlignment = TextSymbol.HorizontalAlignment.CENTER
                    verticalAlignment = TextSymbol.VerticalAlignment.BOTTOM
                }
                val hr = (totalTime / 60).toInt()
                val min = (totalTime % 60).toInt()
                val subDisText = "$hr:${if (min < 10) "0$min" else min}"
                val formatText = if (totalLength >= 1000 && hr >= 1) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_hr_km)
                    String.format(strFormatHR, subDisText, totalLength / 1000)
                } else if ((totalLength < 1000) && (hr >= 1)) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_hr_m)
                    String.format(strFormatHR, subDisText, totalLength)
                } else if ((totalLength >= 1000) && (hr < 1)) {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m_km)
                    String.format(strFormatHR, subDisText, totalLength / 1000)
                } else if (totalLength >= 0) {
                    // Below 1000 and under one hour, only the time is passed to the format.
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m)
                    String.format(strFormatHR, subDisText)
                } else {
                    val strFormatHR =
                        contextWrapper.getString(R.string.text_call_out_m_m)
                    String.format(strFormatHR, subDisText, totalLength)
                }
                textSymbol.text = formatText
                val graphic = Graphic(location, textSymbol)
                mTextGraphicOverlay.graphics.add(graphic)
            }
        }

    }

    /**
     * Toggles the menu based on its tag. A collapsed menu widens with an animation and is marked
     * expanded; the presenter is notified, the badge gives way to the new-layer entry if there is
     * a new layer, and the layer and traffic icons are refreshed. An expanded menu shrinks, hides
     * its four buttons, spins the arrow back and is marked collapsed. Any other tag does nothing.
     */
    fun expandMenu() {
        when (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag) {
            "MENU_COLLAPSE" -> {
                startAnimExpand()
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag =
                    "MENU_EXPANDED"
                presenter?.onMenuExpand()
                if (presenter?.hasNewLayer()!!) {
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                        .goneView()
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .visibleView()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                        .goneView()
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .goneView()
                }
                setViewForShowLayerButton()
                setViewForShowTrafficButton()
            }
            "MENU_EXPANDED" -> {
                startAnimCollapse()
                requireView().findViewById<ImageButton>(R.id.imb_layer_menu).visibility = View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu).visibility =
                    View.GONE
                requireView().findViewById<ImageButton>(R.id.imb_routing_menu).visibility =
                    View.GONE

                // The arrow spins from 1350 to 0 degrees in 300 ms.
                val objectAnimator = ObjectAnimator.ofFloat(
                    requireView().findViewById<ImageButton>(R.id.imb_map_menu),
                    "rotation",
                    1350f,
                    0f
                )
                objectAnimator.duration = 300
                objectAnimator.start()
                if (presenter?.hasNewLayer()!!) {
                    requireView().findViewById<ConstraintLayout>(R.id.new_layer_layout)
                        .goneView()
                    // The badge returns 500 ms later on the main thread, after the collapse. By
                    // then the view may be gone or the new layer already seen, so both are checked
                    // again.
                    GlobalScope.launch {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            if (view != null && presenter?.hasNewLayer() == true) {
                                requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                                    .visibleView()
                                val slideAction =
                                    AnimationUtils.loadAnimation(context, R.anim.map_menu_expand)
                                requireView().findViewById<ConstraintLayout>(R.id.new_layer_menu_layout)
                                    .startAnimation(slideAction)
                            }
                        }
                    }
                }
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
                    .invalidate()
                requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag =
                    "MENU_COLLAPSE"

            }
        }
    }

    /**
     * The traffic icon and background follow the presenter's on/off state; onClick changes the
     * same button directly after toggling.
     */
    private fun setViewForShowTrafficButton() {
        if (presenter?.isOpenTraffic() == true) {
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_traffic_selected
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_white_rounded_25
                )
        } else {
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_traffic
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).setBackgroundColor(
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        }

    }

    /**
     * Same as the traffic button, for the special-layer button, following whether any layer is
     * open.
     */
    private fun setViewForShowLayerButton() {
        if (presenter?.hasOpenLayer() == true) {
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_speciallayer_selected
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu).background =
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.bg_white_rounded_25
                )
        } else {
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_speciallayer
                    )
                )
            requireView().findViewById<ImageButton>(R.id.imb_layer_menu).setBackgroundColor(
                ContextCompat.getColor(requireContext(), android.R.color.transparent)
            )
        }

    }

    /**
     * The target width is the screen width less ten percent, with integer division first. At 1080
     * px, 1080/100 = 10, times 10 = 100, giving 980 px. At 1085 px the ten percent is still 100,
     * giving 985 px.
     */
    private fun startAnimExpand() {
        // Target menu width: the screen width less 10%
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val percent10 = (displayMetrics.widthPixels / 100) * 10
        val width = displayMetrics.widthPixels - percent10


        // Set up the animation
        val expandAnimation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                val params =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams
                // The width is applied only once it passes 56 px, so the menu never shrinks below
                // its collapsed width at the start. The buttons appear once it passes 100 px.
                if (width * interpolatedTime > 56) {
                    params.width = (width * interpolatedTime).toInt()
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        params
                }
                if (width * interpolatedTime > 100) {
                    requireView().findViewById<ImageButton>(R.id.imb_layer_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_traffic_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_fevourite_menu).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.imb_routing_menu).visibility =
                        View.VISIBLE
                }
            }
        }
        expandAnimation.duration = 500L
        expandAnimation.setAnimationListener(expandMenuListener)
        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            .startAnimation(expandAnimation)

        val layoutParams =
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).layoutParams as CoordinatorLayout.LayoutParams

        // The watermark container's bottom margin moves from its current value to pixelToDp(70) in
        // step with the menu, requesting a new layout on each frame.
        val valueAnimator = ValueAnimator.ofInt(
            layoutParams.bottomMargin,
            AndroidResources(requireContext()).pixelToDp(70)
        )

        valueAnimator.addUpdateListener { animation ->
            layoutParams.bottomMargin = animation.animatedValue as Int
            // 이 줄은 뷰 레이아웃을 명시적으로 다시 측정하고 다시 배치하는데 사용됩니다.
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).requestLayout()
        }
        valueAnimator.duration = 500L
        valueAnimator.start()
    }

    /**
     * Shrinks the menu back to 56 dp in 300 ms while the watermark margin returns to 0.
     */
    private fun startAnimCollapse() {
        val dm: DisplayMetrics? =
            context?.resources?.displayMetrics

        val dp56: Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            56f,
            dm
        )
        val anim: Animation = object :
            Animation() {
            override fun applyTransformation(
                interpolatedTime: Float,
                t: Transformation
            ) {
                val layoutParams =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams
                // Each frame subtracts from the current measured width, not the starting width, so
                // the steps add up. The change is applied only while the width stays above 56 dp.
                layoutParams.width =
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).width -
                            (dp56 * interpolatedTime).toInt()

                if (layoutParams.width > dp56) {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        layoutParams
                }
                // The last frame sets exactly 56 dp, whatever width the stepwise shrinking
                // reached.
                if (interpolatedTime == 1f) {
                    layoutParams.width = dp56.toInt()
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).layoutParams =
                        layoutParams
                }
            }
        }
        anim.duration = 300
        anim.setAnimationListener(collapseAnimListeenr)

        requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(anim)

        val params =
            requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).layoutParams as CoordinatorLayout.LayoutParams

        val valueAnimator =
            ValueAnimator.ofInt(params.bottomMargin, 0)
        valueAnimator.addUpdateListener(object :
            ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                params.bottomMargin =
                    animation.animatedValue as Int
                requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs).requestLayout()
            }
        })
        valueAnimator.duration = 300
        valueAnimator.start()
    }

    //route pan to stop
    override fun panToStop(panData: PanData) {
        // Insets shrink the area used for fitting so panels do not cover the stops. The stop
        // extent is then fitted with a padding of 50.
        requireView().findViewById<MapView>(R.id.mMap_view).setViewInsets(
            panData.left,
            panData.top,
            panData.right,
            panData.bottom
        )
        requireView().findViewById<MapView>(R.id.mMap_view)
            ?.setViewpointGeometryAsync(panData.points.extent, 50.0)
    }

    /**
     * Removes the insets set by panToStop.
     */
    override fun resetMapInset() = requireView().findViewById<MapView>(R.id.mMap_view).setViewInsets(0.0, 0.0, 0.0, 0.0)

    /**
     * Replaces the route pins. stopLocation and icon are read by the same index, and a point is
     * drawn only when both its x and y are positive. If any stop is (0, 0), the start uses its
     * icon instead of the purple circle, and the view zooms to each drawn pin in turn, ending on
     * the last. Example: a start at (100.5, 13.7) and an empty second stop draw only the start
     * icon and zoom to it.
     */
    override fun drawRoutePin(stopLocation: ArrayList<Point>, icon: ArrayList<Int>) {
        mRoutePinGraphicOverlay.graphics?.clear()

        val pin =
            SimpleMarkerSymbol(
                SimpleMarkerSymbol.Style.CIRCLE,
                ContextCompat.getColor(requireContext(), R.color.purple),
                15f
            )

        // apply an outline to make symbol stand out
        pin.outline = SimpleLineSymbol(
            SimpleLineSymbol.Style.SOLID,
            ContextCompat.getColor(requireContext(), R.color.darkPurple),
            2f
        )

        // Computed before the loop, so the look of the first point depends on every stop.
        var haveEmptyPoint = false
        stopLocation.map { if (it.x == 0.0 && it.y == 0.0) haveEmptyPoint = true }

        stopLocation.forEachIndexed { index, point ->

            val wgs84Point =
                Point(point.x, point.y, SpatialReferences.getWgs84())
            if (index == 0 && point.x > 0.0 && point.y > 0.0 && !haveEmptyPoint) {
                val pinGraphic = Graphic(wgs84Point, pin)
                mRoutePinGraphicOverlay.graphics.add(pinGraphic)
            }

            if (index > 0 && point.x > 0.0 && point.y > 0.0) {
                // get() waits for each symbol on the calling thread, and the icon drawable must be
                // a bitmap.
                val pictureMarkerSymbol = PictureMarkerSymbol.createAsync(
                    ContextCompat.getDrawable(requireContext().applicationContext, icon[index]) as BitmapDrawable
                ).get()

                val graphic = Graphic(wgs84Point, pictureMarkerSymbol)
                mRoutePinGraphicOverlay.graphics.add(graphic)
                if (haveEmptyPoint) {
                    zoomInCallOut(
                        wgs84Point,
                        2256.994353
                    )
                }
            } else if (index == 0 && point.x > 0.0 && point.y > 0.0 && haveEmptyPoint) {
                val pictureMarkerSymbol = PictureMarkerSymbol.createAsync(
                    ContextCompat.getDrawable(requireContext().applicationContext, icon[index]) as BitmapDrawable
                ).get()

                val graphic = Graphic(wgs84Point, pictureMarkerSymbol)
                mRoutePinGraphicOverlay.graphics.add(graphic)
                if (haveEmptyPoint) {
                    zoomInCallOut(
                        wgs84Point,
                        2256.994353
                    )
                }
            }
        }
    }

    /**
     * Clears every route overlay, hides the menu and fades the button panel in. Unlike clearRoute,
     * it does not restore the saved search.
     */
    override fun clearRouteResult() {
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics.clear()
        hideMenuBtn()

        val anim = AnimationUtils.loadAnimation(
            context,
            R.anim.fade_in_from_bottom
        )

        requireView().findViewById<View>(R.id.button_panel).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.button_panel).startAnimation(anim)
    }

    /**
     * Leaves route mode: clears all route overlays and shows search graphics, layer graphics and
     * the controls. If search graphics were saved, it restores them with mode TAG_SEARCH, the
     * saved text, the sheet, the saved pin and the viewpoint from before the route. tmpSearch is
     * emptied so later search results are saved again.
     */
    override fun clearRoute() {
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics.clear()
        viewOnMapGraphicOverlay.isVisible = true
        layerGraphicOverlay.isVisible = true

        showButton()

        if (tmpViewOnMapGraphicOverlay.isNotEmpty()) {
            viewOnMapGraphicOverlay.graphics.clear()
            viewOnMapGraphicOverlay.isVisible = true
            viewOnMapGraphicOverlay.graphics.addAll(tmpViewOnMapGraphicOverlay)
            requireView().findViewById<MapView>(R.id.mMap_view).tag = "TAG_SEARCH"

            if (tmpSearch.isNotEmpty())
                requireView().findViewById<TextView>(R.id.search_tv)?.text = tmpSearch
            tmpSearch = ""

            showBottomSheetMap()
            pinOnTouchGraphicOverlay.isVisible = true

            tmpYellowPin?.let {
                pinOnTouchGraphicOverlay.graphics.clear()
                pinOnTouchGraphicOverlay.graphics.add(it)
            }


            tmpViewPointBeforeRoute?.let {
                requireView().findViewById<MapView>(R.id.mMap_view).setViewpoint(it)
            }
        }
    }

    override fun clearTmpViewOnMap() {
        tmpViewOnMapGraphicOverlay.clear()
    }

    /**
     * Click handler for every button wired in setMapTouchable.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.current_location_button -> {
                presenter?.onCurrentLocationBtnClick()
                // Outside route mode, the menu collapses after the location button is pressed.
                if (mMap_view.tag != "TAG_ROUTE") setDefaultMapMenu()
            }
            // Delete clears the sheet, graphics and text, resets the bar, pops the listener's back
            // stack and clears the map tag.
            R.id.btn_delete_search -> {clearBottomSheetMap();clearGraphic();clearText();setDefaultMenu();listener?.popUpStack();presenter?.clearMapTag()}
            // The home button's tag picks the action: return to search after clearing the map, or
            // open the login screen.
            R.id.imb_map_fragment_home->{
                if (imb_map_fragment_home.tag.toString() == HomeAsUpButtonType.BACK_TO_SEARCH_PAGE.toString()){
                    clearGraphic()
                    setDefaultMenu()
                    clearText()
                    clearBottomSheetMap()
                    setDefaultMapMenu()
                    mMap_view.tag = "TAG_DEFAULT"
                    listener?.backToSearch(false)
                }else{
                    listener?.openLoginActivity("home")
                    setDefaultMapMenu()
                }
            }
            R.id.btn_voice_search ->{saveLastMapScale();listener?.onSearchBarTouch(SearchType.VOICE_SEARCH, null) ;setDefaultMapMenu()}
            R.id.search_tv -> {saveLastMapScale();listener?.onSearchBarTouch(SearchType.NORMAL_SEARCH, null) ;setDefaultMapMenu()}
            // Replays the compass animation between the stored angles, rotates the map back to
            // north and hides the compass card.
            R.id.compass_button -> {rotateCompassBtn(currentAngle, turnAngle); mMap_view.setViewpointRotationAsync(0.0);card_compass.visibility = GONE}
            R.id.imb_fevourite_menu -> {listener?.clearSearchFragment();onFavouriteClick("menu");clearText();setDefaultMenu();clearGraphic();saveLastMapScale();setDefaultMapMenu();clearBottomSheetMap();presenter?.clearMapTag()}
            R.id.imb_layer_menu -> {listener?.clearSearchFragment(); listener?.addSpecialContentFragment();clearText();setDefaultMenu();clearGraphic();saveLastMapScale();setDefaultMapMenu();clearBottomSheetMap();presenter?.clearMapTag();saveCurrentLocation();presenter?.updateViewNewLayer()}
            // The button's look follows the presenter's result. expandMenu then toggles the menu,
            // collapsing it when it is expanded.
            R.id.imb_traffic_menu -> {
                val isSuccess = presenter?.openCloseTraffic()
                if (isSuccess == true) {
                    imb_traffic_menu.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_traffic_selected))
                    imb_traffic_menu.background = ContextCompat.getDrawable(requireContext(),R.drawable.bg_white_rounded_25)
                }else{
                    imb_traffic_menu.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_traffic))
                    imb_traffic_menu.setBackgroundColor(ContextCompat.getColor(requireContext(),android.R.color.transparent))
                }

                expandMenu()
            }
            R.id.imb_map_menu -> expandMenu()
            R.id.imbBackFromViewFeed -> {
                imbBackFromViewFeed.visibility = GONE
                listener?.unHideFeedAndSpec()
                presenter?.clearMapTag()
                map_search_panel.visibility = VISIBLE
                clearPinGraphic()
                clearBottomSheetMap()
                layerGraphicOverlay.isVisible = true
            }
            // Both the routing button and the exit text end temp mode, then enter route mode with
            // no result.
            R.id.imb_routing_menu, R.id.text_map_exit_temp_mode ->{presenter?.clearTempMode();setRouteMode()}
        }
    }

    /**
     * Re-centres on the current location through auto-pan.
     */
    override fun panToCurrent() {
        mMap_view?.locationDisplay?.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
    }

    /**
     * Hides POI, layer and search graphics, and clears the search unless the saved mode was
     * TAG_SEARCH. It opens the route fragment and tells the presenter. The menu is then toggled
     * and hidden, the centre saved, and the sheet and search panel hidden.
     */
    override fun setRouteMode(idenResult: IdenResult? , routeId : String?) {
        hideGraphicForRoute()
        if (presenter?.getTmpMode() != "TAG_SEARCH") {
            listener?.clearSearchFragment()
            clearText()
        }
        listener?.inflateRouteFm(idenResult , routeId)
        presenter?.setRouteMode()
        expandMenu()
        constraint_map_menu.visibility = GONE
        saveLastMapScale()
        clearBottomSheetMap()
        hideSearchPanel()
        // Every operational layer except the one named "HybridLine" is hidden during routing.
        mMap_view?.map?.operationalLayers?.forEach {
            if (it.name != "HybridLine")it.isVisible = false
        }
    }

    /**
     * Shows the layer whose id is "indoor"; the others stay as they are.
     */
    override fun showIndoorLayer() {
        mMap_view?.map?.operationalLayers?.forEach{
            if (it.id == "indoor"){
                it.isVisible = true
            }
        }
    }

    /**
     * While location display runs, stores the current location in the map model as a point without
     * a spatial reference.
     */
    private fun saveCurrentLocation(){

        if (mMap_view?.locationDisplay?.isStarted == true) {
            val mapModel = MapModel.newInstance(requireContext())
            mMap_view.locationDisplay.location?.let {
                val pnt = Point(it.position.x, it.position.y)
                mapModel.currentLocation = pnt
            }
        }
    }

    /**
     * Also returns a point without a spatial reference; null when no location is known.
     */
    override fun getCurrentLocation(): Point? {
        val loc = mMap_view.locationDisplay.location
        return  if (loc != null) {
            Point(loc.position.x, loc.position.y)
        }else
        {
            null
        }
    }

    /*--------------------------- FAVORITE ---------------------------*/
    override fun onFavouriteClick(key: String) {
       presenter?.onFavouriteClick(key)
    }

    override fun openLoginPageWithTrack(key: String) {
       listener?.openLoginActivityWithTrack(key)
    }

    override fun navToFavorite() {
        listener?.openFavoritePage()
    }

    /*--------------------------- POI ---------------------------*/

    override fun showPoi(poiList: List<TempPlace>) {
        // Rebuilds the POI pins from the list. Each graphic carries its place as JSON under the
        // poi_map_key string and its id under "id". Home, work and other POIs get z-index 2, 1 and
        // 0, so home draws on top. Types other than these three are skipped.
        poiGraphicOverlay.graphics?.clear()
        val poiPinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_favorite) as BitmapDrawable)
        val homePinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_home) as BitmapDrawable)
        val workPinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_work) as BitmapDrawable)
        // When the activity was started with an "action_key" extra, graphics are built but none
        // are added.
        val action : String = requireActivity().intent.getStringExtra("action_key") ?: ""
        poiList.forEach { tmp ->
            val map = mapOf(getString(R.string.poi_map_key) to tmp.toJson())
            when(tmp.type){
                "home" ->{
                    val homeGraphic = Graphic(Point(tmp.lon, tmp.lat, SpatialReferences.getWgs84()), map, homePinFuture.get())
                    homeGraphic.attributes["id"] = tmp.id
                    homeGraphic.zIndex = 2
                    if (action.isEmpty()) poiGraphicOverlay.graphics.add(homeGraphic)
                }
                "work" ->{
                    val workGraphic = Graphic(Point(tmp.lon, tmp.lat, SpatialReferences.getWgs84()), map, workPinFuture.get())
                    workGraphic.attributes["id"] = tmp.id
                    workGraphic.zIndex = 1
                    if (action.isEmpty()) poiGraphicOverlay.graphics.add(workGraphic)
                }
                "poi" ->{
                    val poiGraphic = Graphic(Point(tmp.lon, tmp.lat, SpatialReferences.getWgs84()), map, poiPinFuture.get())
                    poiGraphic.attributes["id"] = tmp.id
                    poiGraphic.zIndex = 0
                    if (action.isEmpty()) poiGraphicOverlay.graphics.add(poiGraphic)
                }

            }

        }

    }

    /**
     * Saves the map point under the screen centre as MapModel's centerPoint; a failed conversion
     * stores (0, 0). Nothing happens once detached.
     */
    override fun saveLastMapScale() {
        if (isAdded && activity != null) {
            val rs = AndroidResources(requireContext())
            val screenCenter = rs.getScreenCenter()
            val result = screenToLocation(
                screenCenter.x.toFloat(),
                screenCenter.y.toFloat()
            )
            MapModel.newInstance(requireContext().applicationContext).centerPoint = (
                result
            )
        }
    }

    /**
     * Stores the mode in the map view's tag, which most methods here read. Default mode checks
     * indoor data and shows POIs, layers and the menu. Feed mode hides the floor list and layer
     * graphics and asks the presenter to hide indoor data. Other modes hide the floor list, and
     * hide indoor data only on the "StreetMap" type.
     */
    override fun setTagMap(mapTag: String) {
        requireView().findViewById<MapView>(R.id.mMap_view).tag = mapTag
        when (mapTag) {
            "TAG_DEFAULT" -> {
                checkCurrentScale()
                showGraphicPoi()
                if (requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.GONE) {
                    requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.VISIBLE
                }
            }
            "TAG_VIEW_FEED" -> {
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
                presenter?.setIndoorInvisible()
                layerGraphicOverlay.isVisible = false
            }
            else -> {
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
                if(viewModel.mapType == "StreetMap") presenter?.setIndoorInvisible()
            }
        }
    }

    override fun getTagMap(): String {
        return requireView().findViewById<MapView>(R.id.mMap_view).tag.toString()
    }

    override fun changeBsFavBtn() {
        mBottomSheet.onClickedFavAndLoggedIn()
    }

    override fun onDbChange() {
        presenter?.reloadPoi()
    }

    override fun updateBottomSheetBtn() {
        mBottomSheet.setFavBtnClicked()
    }

    override fun showMaxPoi() {
        mBottomSheet.showMaxPoi()
    }

    override fun removePoi() {
        poiGraphicOverlay.graphics?.clear()
    }

    /**
     * idenResult and its latitude must not be null. Builds the short-link request from locale,
     * position and name, shows a blocking loading dialog, logs the share and calls the share
     * service. onSuccess or onFailure closes the dialog.
     */
    override fun onShareClicked(idenResult: IdenResult?) {
        val resources = AndroidResources(requireContext())
        val shortLink = ShortLink(
                lang = resources.getLocales(),
                lat = idenResult!!.lat!!,
                lon = idenResult.lon,
                name = idenResult.name_L).toJson()
        loadingDialog.createLoadingDialog(cancelable = false, isTransparent = true)
        presenter?.shareLogging(idenResult.nostraId, idenResult.mapKey)

        StandardShare.callServiceShare(context = requireContext(), shareTag = "SHARE_POI", shortLinkParam = JSONObject(shortLink), onSuccessListener = onSuccess, onFailureListener = onFailure)
    }

    /**
     * Opens the system chooser to send the link as plain text.
     */
    private fun showStandardDialogShare(shortLink: String){
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink)
        startActivityForResult(Intent.createChooser(shareIntent,"Share via"), 45125)
    }

    private fun showAlert(title: String, message: String) {
        TSnackBar(requireContext()).getTopSnackBar((requireView().findViewById<CoordinatorLayout>(R.id.coordinate_mapFm)) as View, title, message, 0).show()
    }

    /**
     * Hides POIs and every route overlay for mark-on-map mode; search and layer graphics stay
     * visible.
     */
    override fun hideGraphicForMark() {
        poiGraphicOverlay.isVisible = false
        mRouteGraphicOverlay.isVisible = false
        mRouteGraphicOverlay2.isVisible = false
        mDirectionsGraphicOverlay.isVisible = false
        mSelectPointGraphicOverlay.isVisible = false
        mRoutePinGraphicOverlay.isVisible = false
        mTextGraphicOverlay.isVisible = false
    }

    /**
     * Hides the route overlays only; showGraphicRoute reverses this.
     */
    override fun hideGraphicRoute() {
        mRouteGraphicOverlay2.isVisible = false
        mRouteGraphicOverlay.isVisible = false
        mDirectionsGraphicOverlay.isVisible = false
        mSelectPointGraphicOverlay.isVisible = false
        mRoutePinGraphicOverlay.isVisible = false
        mTextGraphicOverlay.isVisible = false
    }

    override fun showGraphicRoute() {
        mRouteGraphicOverlay2.isVisible = true
        mRouteGraphicOverlay.isVisible = true
        mRoutePinGraphicOverlay.isVisible = true
        mDirectionsGraphicOverlay.isVisible = true
        mSelectPointGraphicOverlay.isVisible = true
        mTextGraphicOverlay.isVisible = true
    }

    override fun showGraphicPoi() {
        poiGraphicOverlay.isVisible = true
        layerGraphicOverlay.isVisible = true
    }

    /**
     * POIs are hidden only when there are any; layer and search graphics are hidden in every case.
     */
    override fun hideGraphicForRoute() {
        if(poiGraphicOverlay.graphics.isNotEmpty()) {
            poiGraphicOverlay.isVisible = false
        }
        layerGraphicOverlay.isVisible = false
        viewOnMapGraphicOverlay.isVisible = false
    }

    /**
     * The menu fades out only if it is visible, after being reset to collapsed. showMenuBtn
     * mirrors this and acts only when the menu is gone.
     */
    override fun hideMenuBtn() {
        if(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.VISIBLE) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_bottom)
            setDefaultMapMenu()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(animation)
        }
    }

    override fun showMenuBtn() {
        if(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility == View.GONE) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_bottom)
            setDefaultMapMenu()
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).visibility =  View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu).startAnimation(animation)
        }
    }

    /**
     * Removes the first POI graphic whose id matches. The return inside forEach leaves the whole
     * method, so iteration stops right after the list changes.
     */
    override fun findDeletedPoi(poiID: String) {
        poiGraphicOverlay.graphics?.forEach{
            if(it.attributes.containsKey("id")) {
                if(it.attributes["id"].toString() == poiID) {
                    poiGraphicOverlay.graphics.remove(it)
                    return
                }
            }
        }
    }

    // Pins are only added when the activity was not opened with an action.
    override fun addPoi(pinPoi: Graphic) {
        val action = requireActivity().intent.getStringExtra("action_key")  ?: ""
        if (action?.isEmpty() == true) {
            poiGraphicOverlay.graphics.add(pinPoi)
        }
    }

    /**
     * 4 is BottomSheetBehavior.STATE_COLLAPSED. Shows a feed in the sheet with its distance, adds
     * its graphic and centres on it at a fixed scale over half a second. The feed is kept for
     * onResume.
     */
    override fun showBsPoi(mFeed: FeedPoi, feedGraphic: Graphic) {
        mBottomSheet.setSheetState(4)
        mFeed.distance = getPoiDistance(mFeed.latitude, mFeed.longitude)
        mBottomSheet.setFeedItem(mFeed, 4)
        pinOnTouchGraphicOverlay.graphics.add(feedGraphic)
        view!!.findViewById<MapView>(R.id.mMap_view)
            .setViewpointAsync(Viewpoint(feedGraphic.geometry.extent.center, 4513.9887055), 0.5f)
        tmpFeed = mFeed
    }

    /**
     * Same as the other overload, except the pin comes from the presenter and the current scale is
     * kept.
     */
    override fun showBsPoi(mFeed: FeedPoi) {
        tmpFeed = mFeed
        mBottomSheet.setSheetState(4)
        mFeed.distance = getPoiDistance(mFeed.latitude, mFeed.longitude)
        mBottomSheet.setFeedItem(mFeed, 4)
        val point = Point(mFeed.longitude, mFeed.latitude, SpatialReferences.getWgs84())
        presenter?.preparePinGraphic(point)
        view!!.findViewById<MapView>(R.id.mMap_view).setViewpointAsync(
            Viewpoint(point, view!!.findViewById<MapView>(R.id.mMap_view).mapScale), 0.5f
        )
    }

    // Returns "0" when there is no map view or location display, or when the display is not
    // started or has no fix.
    private fun getPoiDistance(lat: Double, lon: Double): String {
        view!!.findViewById<MapView>(R.id.mMap_view)?.let {
            it.locationDisplay?.let { locationDisplay ->
                if (locationDisplay.isStarted) {
                    val location: LocationDataSource.Location = it.locationDisplay.location ?: return "0"
                    // Calculator gets the target first, then the current location as latitude y
                    // and longitude x. The result is returned as text, which callers either parse
                    // or store as is.
                    return Calculator().distanceCalculate(lat, lon, location.position.y, location.position.x).toString()
                }
            }
        } ?: run {
            return "0"
        }
        return "0"
    }

    /**
     * Finds the current and previous zoom levels as the first entries whose scale lies below the
     * current and saved scales, defaulting to 18. The visible extent is projected to WGS84. With a
     * layer, only that layer loads. Without one, all layers reload with both levels and whether
     * the extent overlaps the last one, and the current scale becomes the saved scale.
     */
    override fun getScaleAndExtent(layerInfo: LayerInfo?) {
        view!!.findViewById<MapView>(R.id.mMap_view)?.let {

            val currentScale = it.mapScale
            val currentZoomLv = viewModel.levelOfDetail.value?.firstOrNull {
                currentScale > it.scale
            }

            val lastZoomLv = viewModel.levelOfDetail.value?.firstOrNull {
                viewModel.getLastMapScale() > it.scale
            }

            if (it.visibleArea != null) {
                val extent = it.visibleArea.extent
                if (extent != null) {
                    val mExtent = GeometryEngine.project(extent, SpatialReferences.getWgs84()).extent
                    layerInfo?.let { layerInfo ->
                        presenter?.loadLayer(mExtent, currentZoomLv?.level ?: 18, layerInfo)
                    } ?: run {
                        presenter?.reLoadLayer(mExtent, currentZoomLv?.level ?: 18, lastZoomLv?.level ?: 18, isInterSect())
                        viewModel.setLastMapScale(currentScale)
                    }
                }
            }
        }
    }

    /**
     * Compares the visible extent with the last saved one. Overlap returns true and keeps the
     * saved extent. No overlap, or no saved extent, stores the current extent and returns false.
     * overlaps is false when one extent lies wholly inside the other, so zooming fully within or
     * beyond the saved extent counts as no overlap.
     */
    private fun isInterSect(): Boolean {
        with(view!!.findViewById<MapView>(R.id.mMap_view)) {
            val visibleArea = visibleArea
            val extent = visibleArea.extent
            viewModel.getLastExtent()?.let { it ->
                return if (GeometryEngine.overlaps(extent, it)) {
                    Log.i("intersect", "ture")
                    true
                } else {
                    Log.i("intersect", "false")
                    viewModel.setLastExtent(extent)
                    false
                }
            } ?: run {
                Log.i("intersect", "always false")
                viewModel.setLastExtent(extent)
                return false
            }
        }
    }

    /**
     * Replaces all layer graphics with the new groups. A pending shared feed is then looked up by
     * its layer table name and the id in its "detail" JSON, and opened through the presenter.
     * feedID must be numeric. With no match, nothing opens.
     */
    @Throws(JSONException::class)
    override fun openLayer(graphic: List<List<Graphic>>) {
        layerGraphicOverlay.graphics?.clear()
        graphic.forEach {
            layerGraphicOverlay.graphics?.addAll(it)
        }

        if (ShareLink.feedID.isNotEmpty()) {
            val layerID = layerGraphicOverlay.graphics.filter {
                it.attributes["lyrtblName"] == ShareLink.lyrTblName
            }.firstOrNull {
                val layerInfo: LayerResponse? =
                    Gson().fromJson("${it.attributes["detail"]}", LayerResponse::class.java)
                layerInfo != null && layerInfo.id == ShareLink.feedID.toInt()
            }

            if (layerID != null) {
                val feedLayerInfo: LayerResponse? =
                    Gson().fromJson("${layerID.attributes["detail"]}",
                            LayerResponse::class.java)
                val geoType = "${layerID.attributes["mapkey"]}"
                feedLayerInfo?.let {
                    presenter?.tapOnFeedGraphic(
                        it,
                        "${layerID.attributes["lyrtblName"]}",
                        geoType
                    )
                }
            }
        }
    }

    override fun openSingleLayer(graphic: List<Graphic>) {
        layerGraphicOverlay.graphics.addAll(graphic)
    }

    /**
     * Removes every graphic whose lyrtblName equals the given name; the others stay.
     */
    override fun removeLayer(lyrTblName: String) {
        layerGraphicOverlay.graphics?.let { layer ->
            val tmpLaywerGraphicList = layer.filter {
                (it.attributes["lyrtblName"]) == lyrTblName
            }.map {
                it
            }.toList()
            layerGraphicOverlay.graphics.removeAll(tmpLaywerGraphicList)
        }
    }

    override fun showAlreadyOpenLayer() {
        getScaleAndExtent(null)
    }

    override fun clearLayer() {
        layerGraphicOverlay.graphics?.clear()
    }

    /**
     * Projects into the map view's spatial reference and centres on the middle of the extent at
     * the given scale.
     */
    override fun zoomIn(geometry: Geometry, scale: Double) {

        val ggacity = view!!.findViewById<MapView>(R.id.mMap_view).spatialReference
        val geo = GeometryEngine.project(geometry, ggacity)
        val geoPoint = Point(geo.extent.center.x, geo.extent.center.y, ggacity)

        view!!.findViewById<MapView>(R.id.mMap_view).setViewpointCenterAsync(geoPoint, scale)

    }

    /**
     * Builds the feed short-link request from map key, id and device language, then shares through
     * the same callbacks as POIs. This loading dialog uses different flags from the one in
     * onShareClicked.
     */
    override fun onShareFeed(feedResult: FeedPoi) {

        val gsonLayerSm = LayerSHortLink(
            feedResult.mapKey,
            feedResult.id,
            Locale.getDefault().language
        )

        val jsonObjectShare = gsonLayerSm.toJson()

        val layerRequest: JSONObject = JSONObject(jsonObjectShare)
        loadingDialog.createLoadingDialog(false, false)
        presenter?.shareLogging(feedResult.placeID, feedResult.mapKey)
        StandardShare.callServiceShare(requireContext(),"SHARE_FEED",layerRequest,onSuccess,onFailure)
    }

    override fun showLoadingDialog() {
        loadingDialog.createLoadingDialog(false, false)
    }

    override fun hideLoadingDialog() {
        loadingDialog.hideLoadingDialog()
    }

    override fun showImageInMap(layer: ArcGISMapImageLayer) {
        requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(layer as Layer)
    }

    override fun zoomToExtent(point: Point, level: String) {
        val mapView: MapView = requireView().findViewById(R.id.mMap_view)
        val map = mapView.map
        val basemap = map.basemap
        val layer = basemap.baseLayers[0] as ArcGISTiledLayer
        val tileInfo = layer.tileInfo
        // level is one-based text, so "15" reads entry 14 of the first base layer's tile info.
        // That layer must be an ArcGISTiledLayer whose tile info is available. The jump is
        // immediate.
        val scale = tileInfo.levelsOfDetail[level.toInt() - 1].scale
        val viewpoint = Viewpoint(point, scale)
        val targetView: MapView = requireView().findViewById(R.id.mMap_view)
        targetView.setViewpoint(viewpoint)
    }

    override fun switchMap(baseMap: ArcGISMap) {
        val mapView: MapView = requireView().findViewById(R.id.mMap_view)
        mapView.map = baseMap
    }

    override fun onSetNewLang() {
        val searchPanel: ConstraintLayout = requireView().findViewById(R.id.map_search_panel)
        val textView: TextView = searchPanel.findViewById(R.id.search_tv)
        textView.hint = getString(R.string.type_here_to_search)
    }

    override fun showTrafficLayer(featureLayer: ArcGISMapImageLayer) {
        // Replace any traffic layer already on the map with the new one
        val layer = requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.firstOrNull {
            // Matches by layer id "traffic", and only the first match is removed.
            it.id == "traffic"
        }
        if (layer != null) {
            requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.remove(layer)
        }
        requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(featureLayer as Layer)
    }

    override fun sendTrafficLog(loc: ProbeData) {
        TrafficLog.getInstance(requireContext().applicationContext).sendLog(loc)
    }

    override fun searchByAction(searchAction: SearchAction) {
        listener?.onSearchBarTouch(SearchType.NORMAL_SEARCH, searchAction)
    }

    override fun openFeedByAction(layerInfo: LayerInfo?, point: Point?) {
        listener?.openFeedByAction(layerInfo, point)
    }

    override fun openLayerByAction(layerInfo: LayerInfo?, isOpen: Boolean) {
        layerInfo?.let {
            listener?.onOpenOrCloseLayer(layerInfo, isOpen)
        }

    }

    override fun openNewsByAction() {
        listener?.openNewSByAction()
    }

    /**
     * Full return to default: hides the search bar, clears pins, search text and route, collapses
     * the menu, clears the map tag and hides the sheet. The route overlays are cleared again after
     * clearRoute.
     */
    private fun setDefaultMap() {
        hideSearchBarButton()
        clearGraphic()
        clearText()
        setDefaultMapMenu()
        presenter?.clearMapTag()
        clearRoute()
        if (mBottomSheet.sheetState != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheet.sheetState = (BottomSheetBehavior.STATE_HIDDEN)
        }
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
    }

    override fun clearStack() {
        listener?.clearStack()
        setDefaultMap()
    }

    /**
     * Removes every operational layer, including the building, hybrid line and traffic layers
     * added here.
     */
    override fun clearFeatureLayer() {
        requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.clear()
    }

    /**
     * Logs to Firebase and to the analytics service; dt is set in whole seconds since the epoch.
     */
    override fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(requireContext(), logFunction, bundle)
        logs.dt = System.currentTimeMillis() / 1000
        AnalyticsApplication(requireContext()).sendLog(logs)
    }

    /**
     * The presenter is always asked with type "feed", and its result goes to onSuccess.
     */
    override fun idenLocation(mFeed: FeedPoi, type: String, onSuccess: (IdenResult) -> Unit) {
        presenter?.idenLocation(mFeed, "feed") { onSuccess(it) }
    }

    /**
     * Runs only when a current location is known. It records latitude and longitude, y then x,
     * both in the bundle and as "lat,lon" text in the log.
     */
    override fun openLogging() {
        requireView().findViewById<MapView>(R.id.mMap_view)?.locationDisplay?.location?.let {
            val bundle = Bundle()
            val lat = it.position.y.toString()
            val lon = it.position.x.toString()
            bundle.putString("lat", lat)
            bundle.putString("lon", lon)
            val value = "$lat,$lon"
            val logs = Logs()
            logs.func = "Open"
            logs.act = "NULL"
            logs.value = value
            logging("Open", bundle, logs)
        }
    }

    override fun setResultToRoute(result: IdenResult?) {
        result?.let { listener?.setRoutePart(it) }
    }

    override fun checkMapIsReady(): Boolean = false

    override fun showRetry() {}

    /**
     * Returns the current centre and scale, the same viewpoint type that onRoute saves.
     */
    override fun getCurrentViewPoint(): Viewpoint {
        val mapView: MapView = requireView().findViewById(R.id.mMap_view)
        return mapView.getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)
    }

    override fun chengRouteListener(firstRoute: RoutesItem?, secondRoute: RoutesItem?, route: Route) {
        listener?.chengRoute(firstRoute, secondRoute, route)
    }

    override fun chengTransRouteListener(firstRoute: PublicrouteItem?, secondRoute: PublicrouteItem?, route: TranRoute) {
        listener?.chengTransRoute(firstRoute, secondRoute, route)
    }

    override fun getWrapper(): ContextWrapper = contextWrapper

    override fun updatePoi(myPlace: RealmResults<MyPlace>, changeSet: String) {
    }
}
