package th.co.midetec.nostramap.map.mapFragment

import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.android.material.bottomsheet.BottomSheetBehavior
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.utils.WindowUtils
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx

class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener, IndoorListener, BottomSheetEx.BottomSheetListener {
    internal var listener: MapListener? = null
    internal var presenter: MapFragmentContract.MapPresenter? = null
    internal var tmpFeed: FeedPoi? = null
    internal lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    internal lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    internal lateinit var layerGraphicOverlay: GraphicsOverlay
    internal lateinit var mBottomSheet: BottomSheetEx

    private lateinit var naviSym: ListenableFuture<PictureMarkerSymbol>

    override fun changeMapMode() {
        val currentLocationButton = requireView().findViewById<ImageButton>(R.id.current_location_button)
        val mapView = requireView().findViewById<MapView>(R.id.mMap_view)
        // The tag drives a three-step cycle: "normal" to "recenter" to "navigate". Any other tag
        // leaves the button unchanged.
        if (currentLocationButton.tag == "normal") {
            val btn = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_current_press)
            currentLocationButton.setImageDrawable(btn)
            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
            currentLocationButton.tag = "recenter"

        } else if (currentLocationButton.tag == "recenter") {
            // Navigation mode keeps the screen on, using both the window flag and the wake lock.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val btn = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_lock)
            currentLocationButton.setImageDrawable(btn)
            currentLocationButton.tag = "navigate"
            WindowUtils.wakeLock(activity)

            mapView.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.NAVIGATION
            // get() blocks until the symbol future resolves, so it waits here if the symbol is
            // still loading.
            mapView.locationDisplay.courseSymbol = naviSym.get()
            mapView.locationDisplay.defaultSymbol = naviSym.get()
            goneView(requireView().findViewById<ConstraintLayout>(R.id.card_compass))

            // The location point sits higher (30% of the view height from the bottom) when the
            // sheet is collapsed, and lower (15%) otherwise.
            if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
                mapView.locationDisplay.navigationPointHeightFactor = 0.3f
            } else {
                mapView.locationDisplay.navigationPointHeightFactor = 0.15f
            }

        } else if (currentLocationButton.tag == "navigate") {
            setSymToLocationDisplay()
        }

    }

    override fun onDestroy() {
        // The view may already be gone at this point, so the calls are null-safe. The map is
        // disposed before the presenter and super teardown.
        view?.findViewById<MapView>(R.id.mMap_view)?.dispose()
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun hideIdenProgressBar(
        result: IdenResult?, primaryKey: String, idenType: Int
    ) {
        // Only idenType 5 and 6 get a distance, and only when a result arrived.
        if ((idenType == 5 || idenType == 6) && result != null) {
            result.distance = getPoiDistance(result.lat, result.lon).toDouble()
        }
        // Re-enables the sheet that showIdenProgressBar disabled while loading.
        mBottomSheet.isClickable = true
        mBottomSheet.hideProgressBar(result, primaryKey, idenType)
    }

    override fun showIdenProgressBar() {
        // The sheet and its view stay unclickable until hideIdenProgressBar runs.
        mBottomSheet.isClickable = false
        requireView().findViewById<View>(R.id.map_bottom_sheet).isClickable = false
        requireView().findViewById<ProgressBar>(R.id.progressBar_iden).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.iden_header).visibility = View.GONE
    }

    override fun moveWatermark(left: Int, top: Int, right: Int, bottom: Int) {
        val constraintDodgeBs = requireView().findViewById<ConstraintLayout>(R.id.constraint_dodge_bs)
        if (constraintDodgeBs != null) {
            // This assumes the parent is a CoordinatorLayout; any other parent throws
            // ClassCastException. The params are reassigned so the new margins trigger a relayout.
            val layoutParams = constraintDodgeBs.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.setMargins(left, top, right, bottom)
            constraintDodgeBs.layoutParams = layoutParams

        }

    }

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
            GeometryEngine.project(mapView?.screenToLocation(android.graphics.Point(x.toInt(), y.toInt())), SpatialReferences.getWgs84()) as Point
        } catch (npe: NullPointerException) {
            Point(0.0, 0.0)
        }
    }

    override fun drawGraphic(
        graphic: Graphic, point: Point, zoomLevel: Double?, duration: Float?
    ) {
        pinOnTouchGraphicOverlay.graphics.add(graphic)
        // (0, 0) is the fallback from screenToLocation. The graphic is still added, but the view
        // does not move.
        if (point != Point(0.0, 0.0)) {
            val mapView = requireView().findViewById<MapView>(R.id.mMap_view)

            // A null zoom keeps the current scale, and a null duration animates for 0.5 seconds.
            val scale = zoomLevel ?: mapView.mapScale
            val doms = duration ?: 0.5f

            mapView.setViewpointAsync(Viewpoint(point, scale), doms)
        }
    }

    override fun clearGraphic() {
        clearPinGraphic()
        // layerGraphicOverlay is left untouched here.
        if (viewOnMapGraphicOverlay.graphics.isNotEmpty()) viewOnMapGraphicOverlay.graphics.clear()
    }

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

    override fun onBackPress() {
        // Back steps down one level at a time: expanded to collapsed, collapsed to hidden, and any
        // other state leaves the map for search.
        if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheet.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        } else if (mBottomSheet.getSheetState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mBottomSheet.setSheetState(BottomSheetBehavior.STATE_HIDDEN)
            // Hiding the sheet puts the watermark back at its 8-pixel left margin.
            moveWatermark(8, 0, 0, 0)
            clearPinGraphic()
        } else {
            requireView().findViewById<MapView>(R.id.mMap_view).tag = "TAG_DEFAULT"
            hideSearchBarButton()
            clearGraphic()
            clearText()
            listener?.backToSearch(false)
        }

        // Runs on every branch, so the held feed never outlives a back press.
        tmpFeed = null
    }

    override fun onBackFromFeed() {
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).visibility = View.GONE
        listener?.unHideFeedAndSpec()
        presenter?.clearMapTag()
        requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility = View.VISIBLE
        clearPinGraphic()
        clearBottomSheetMap()
        // Shows the layer graphics again after returning from the feed.
        layerGraphicOverlay.isVisible = true
    }

    override fun hideImbBackFromViewFeed() {
        requireView().findViewById<ImageButton>(R.id.imbBackFromViewFeed).visibility = View.GONE
    }

    private fun clearText() {
        requireView().findViewById<TextView>(R.id.search_tv).text = ""
    }


}
