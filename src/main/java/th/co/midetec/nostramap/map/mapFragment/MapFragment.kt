package th.co.midetec.nostramap.map.mapFragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.indoor.IndoorListAdapter
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.map.mapActivity.MapViewModelFactory
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Map screen fragment that owns the map's graphics overlays and the menu animations, and forwards
 * map logic to the presenter set through setPresenter.
 */
class MapFragment : AbsBaseFragment(), View.OnClickListener,
    MapFragmentContract.MapView,
    IndoorListener,
    BottomSheetEx.BottomSheetListener {

    companion object {
        const val MAP_TAG_SEARCH = "TAG_SEARCH"
        private const val MAP_TAG_MARK = "TAG_MARK_ON_MAP"
        private const val MAP_TAG_DIRECTION = "TAG_DIRECTION"
        const val MAP_TAG_ROUTE = "TAG_ROUTE"
        private const val MAP_TAG_FEED = "TAG_VIEW_FEED"
        private const val MAP_TAG_DEFAULT = "TAG_DEFAULT"
        private const val SHARE_POI = "SHARE_POI"
        private const val SHARE_FEED = "SHARE_FEED"

        private const val TYPE_EXTERNAL = 5
        private const val TYPE_EXTERNAL_ERR = 6
        private const val SHARE_REQ_CODE = 45125

        private const val NAVIGATE = "navigate"
        private const val OPEN = "Open"

        private const val NULL = "NULL"

        fun newInstance(): MapFragment {
            return MapFragment()
        }

    }

    private lateinit var mBottomSheet: BottomSheetEx
    private lateinit var tmpBottomSheet: BottomSheetEx

    private lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    lateinit var mRouteGraphicOverlay2: GraphicsOverlay

    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    lateinit var layerGraphicOverlay: GraphicsOverlay


    private var mTextGraphicOverlay: GraphicsOverlay? = null
    private var mRoutePinGraphicOverlay: GraphicsOverlay? = null

    lateinit var poiGraphicOverlay: GraphicsOverlay
    private val tmpViewOnMapGraphicOverlay = ArrayList<Graphic>()

    private var mapModel: MapModel? = null
    private lateinit var viewModel : MapViewModel
    private var currentSym: ListenableFuture<PictureMarkerSymbol>? = null
    private var naviSym: ListenableFuture<PictureMarkerSymbol>? = null
    private lateinit var loadingDialog : MyDialog

    private var coordinatorLayout: CoordinatorLayout? = null
    private var tmpYellowPin: Graphic? = null
    private var tmpSearch = ""
    var tmpFeed: FeedPoi? = null
    private var isBlockMenuButton = false
    private lateinit var indoorListAdapter: IndoorListAdapter
    var listener: MapListener? = null

    override fun setNewMap(map: ArcGISMap) {
        requireView().findViewById<MapView>(R.id.mMap_view)?.map = map
    }

    var presenter: MapFragmentContract.MapPresenter? = null
    private var tmpViewPointBeforeRoute: Viewpoint? = null
    lateinit var handler: Handler
    var turnAngle = 0F
    var currentAngle = 0F

    var isHideTopRote = true
    private var hideTapIden = ""

    override fun setPresenter(presenter: MapFragmentContract.MapPresenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_map, container, false)
        initInstance(v)

        // Scoped to the activity, so this fragment shares the same MapViewModel instance with the
        // activity and any other fragment that scopes to it.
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

        // The overlays are created here rather than in onCreateView, so reading any lateinit
        // overlay before onActivityCreated throws UninitializedPropertyAccessException.
        pinOnTouchGraphicOverlay = GraphicsOverlay()
        // DYNAMIC mode redraws these graphics together with the map. The STATIC overlays below are
        // meant for graphics that change less often.
        viewOnMapGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.DYNAMIC)
        mRouteGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mRouteGraphicOverlay2 = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mDirectionsGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mSelectPointGraphicOverlay = GraphicsOverlay(GraphicsOverlay.RenderingMode.STATIC)
        mTextGraphicOverlay = GraphicsOverlay()
        mRoutePinGraphicOverlay = GraphicsOverlay()
        poiGraphicOverlay = GraphicsOverlay()
        layerGraphicOverlay = GraphicsOverlay()
        // The no-argument Handler binds to the Looper of the calling thread, which here is the
        // main thread.
        handler = Handler()

        // The activity is the lifecycle owner, so this observer stays active for as long as the
        // activity does, not just this fragment's view. Null route results are ignored.
        viewModel.routeLocation.observe(requireActivity(), Observer<IdenResult> { iden2 ->
            iden2?.let {
                setRouteMode(it)
            }
        })


        // Only the exact string "update new layer" triggers a check. Any other string event is
        // ignored, and error and completion events are also ignored.
        RXBus.instant.listen(String::class.java)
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
     * Returning true consumes every touch event, so the map stops panning and zooming. Nothing
     * shown here restores touch.
     */
    override fun setDisableTouchMap() {
        requireView().findViewById<MapView>(R.id.mMap_view)
            .setOnTouchListener { v, event -> true }
    }

    override fun checkShowNewLayer() {
        presenter?.checkNewLayer()
        // This requires the presenter to be set first. With a null presenter, the !! throws a
        // NullPointerException.
        if (presenter?.hasNewLayer()!!) {
            visibleView(requireView().findViewById(R.id.new_layer_menu_layout))
        }
    }

    private val expandMenuListener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            // Re-enable the menu button only after the animation finishes, so a tap cannot restart
            // it halfway through.
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = true
        }

        override fun onAnimationStart(animation: Animation?) {
            // reverse() on an animator that has not started runs it from the end value back to the
            // start, so the icon turns from 90 to 135 degrees over 500 ms.
            ObjectAnimator.ofFloat(requireView().findViewById<ImageButton>(R.id.imb_map_menu),"rotation", 135.0f, 90.0f).setDuration(500).reverse()
            requireView().findViewById<ImageButton>(R.id.imb_map_menu).isClickable = false
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    }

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
     * The loading dialog is hidden before either branch runs. An empty short link shows "No
     * Result" instead of the share dialog.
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
     * If the throwable has no message, no alert is shown and only the loading dialog closes.
     */
    private val onFailure: ((Throwable) -> Unit) = {
        loadingDialog.hideLoadingDialog()
        it.message?.let { it1 -> showAlert("", it1) }
    }


}
