package th.co.midetec.nostramap.map.mapFragment

import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.utils.WindowUtils
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.bridavio.common.NTPoint

class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView,
    View.OnClickListener, IndoorListener, BottomSheetEx.BottomSheetListener {
    internal var presenter: MapFragmentContract.MapPresenter? = null
    override fun showPoiOnMap(lat: Double, lon: Double) {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        val point = Point(lon, lat, SpatialReferences.wgs84)
        val sPoint = mMap_view.locationToScreen(point)

        // Point takes x as longitude. This searches within 10 pixels of the point and returns at
        // most one graphic.
        val isPoi = mMap_view.identifyGraphicsOverlayAsync(poiGraphicOverlay, sPoint, 10.0, false, 1)
        // Captured before the listener runs, so the long-touch fallback uses the position from the
        // time of the call.
        val currentPosition = if (mMap_view.locationDisplay.isStarted)
            mMap_view.locationDisplay.location.position
        else null
        showPinOnTouchGraphic()

        // Runs after the identify finishes and clears the temporary pin shown just above.
        isPoi.addDoneListener {
            clearGraphic()
            val constraint_map_menu = view!!.findViewById<ConstraintLayout>(R.id.constraint_map_menu)
            if (constraint_map_menu.tag == MENU_EXPANDED)expandMenu()
            val identifyResult = isPoi.get()
            if (identifyResult.graphics.isNotEmpty()) {
                // A missing attribute becomes the text "null" rather than failing.
                val mapKey=(identifyResult.graphics[0].attributes["mapkey"].toString())
                val result = Gson().fromJson(identifyResult.graphics[0].attributes["detail"]
                    .toString(), TempPlace::class.java).toIdenResult()
                val primaryKey = identifyResult.graphics[0].attributes["id"].toString()
                // Type 3 skips loading extra content in singleTabOnGraphic.
                singleTabOnGraphic(result, primaryKey, 3 ,mapKey)
            } else {
                // With no graphic under the point, this falls back to the same handling as a long
                // touch.
                mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
                initBottomSheet()
                presenter?.onLongTouch(point, currentPosition, false)
            }

        }
    }

    internal fun checkShowStopPoint() {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        if (mMap_view.tag.toString() == TAG_ROUTE) {
            val scale = mMap_view.mapScale
            // A larger scale value means more zoomed out, so stop points show only at level 13 or
            // closer. Without loaded levels the threshold is 0.0 and the overlay stays hidden.
            val levelDetail = viewModel.levelOfDetail.value?.get(13)
            mDirectionsGraphicOverlay.isVisible = scale <= (levelDetail?.scale ?: 0.0)
        }
    }

    internal fun zoomMapLevel18(geometry: Geometry) {
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        val currentScale = mMap_view.mapScale
        // Assuming list index equals level number, this picks the first level finer than the
        // current scale and zooms one level beyond it. If the map is already finer than every
        // level, it uses level 18.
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

    internal lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    internal lateinit var poiGraphicOverlay: GraphicsOverlay
    internal lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    internal lateinit var viewModel: MapViewModel
    internal lateinit var mBottomSheet: BottomSheetEx
    private lateinit var currentSym: ListenableFuture<PictureMarkerSymbol>
    private lateinit var naviSym: ListenableFuture<PictureMarkerSymbol>

    private var isBlockMenuButton: Boolean = false

    override fun setMarkOnMapMode() {
        // The view tag holds the map mode, and checkShowStopPoint compares it against TAG_ROUTE.
        view!!.findViewById<MapView>(R.id.mMap_view)?.tag = TAG_MARK_ON_MAP
    }

    override fun singleTabOnGraphic(obj: IdenResult, primaryKey: String, idenType: Int,mapkey :String) {
        // Removes the previous pin before the new one is prepared, so only one pin is shown.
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

    internal fun normalSingleTap(e: MotionEvent, isTOuchLocationDisplay :Boolean) {
        moveWatermark(8, 0, 0, 0)
        clearPinGraphic()
        presenter?.onTouch(screenToLocation(e.x, e.y), isTOuchLocationDisplay)
    }

    override fun zoomToCurrent(levelsOfDetail: List<LevelOfDetail>?) {
        try {
            val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
            val location = mMap_view?.locationDisplay?.location?.position
            if (location != null) {
                with(ShareLink) {
                    // A shared point and level are used only when all three values are non-empty.
                    // Otherwise the map centres on the device position at level 14.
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
        // Runs even when there is no location or an exception was caught, so a shared link is used
        // at most once.
        ShareLink.clear()
    }

    internal fun setSymToLocationDisplay() {
        val locationDisplayDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.btn_current)
        val current_location_button = view!!.findViewById<ImageButton>(R.id.current_location_button)
        current_location_button.setImageDrawable(locationDisplayDrawable)
        val mMap_view = view!!.findViewById<MapView>(R.id.mMap_view)
        // get() blocks until the symbol future has finished.
        mMap_view.locationDisplay.setDefaultSymbol(currentSym.get())
        mMap_view.locationDisplay.setCourseSymbol(naviSym.get())
        mMap_view.locationDisplay.autoPanMode = LocationDisplay.AutoPanMode.OFF
        // The tag records the button's current mode for later checks.
        current_location_button.tag = "normal"
        WindowUtils.unLock(activity)
    }

    override fun dialogHandler(isHideable: Boolean, state: Int, touchCurrent: Boolean) {
        val button_panel = view!!.findViewById<View>(R.id.button_panel)
        val map_search_panel = view!!.findViewById<ConstraintLayout>(R.id.map_search_panel)
        val constraint_map_menu = view!!.findViewById<ConstraintLayout>(R.id.constraint_map_menu)
        // Branches are tested in order and only the first match runs, so the hidden-state check
        // must stay ahead of the search-panel check.
        when {
            button_panel.visibility == View.VISIBLE && mBottomSheet.sheetHideable && state == BottomSheetBehavior.STATE_HIDDEN -> {
                hideButton()
            }
            map_search_panel.visibility == View.GONE -> {
                // When no fragment has this tag, isAdded is null rather than false, so the button
                // panel is hidden instead of the sheet being shown.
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

    internal fun rotateCompassBtn(current: Float, turn: Float) {
        // Pivots about the button centre. fillAfter keeps the final angle after the 200 ms
        // animation ends.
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

    companion object {
        const val TAG_ROUTE = "TAG_ROUTE"
        const val TAG_MARK_ON_MAP = "TAG_MARK_ON_MAP"

        const val MENU_EXPANDED = "MENU_EXPANDED"

        const val ROUTE_FRAGMENT = "ROUTE_FRAGMENT"
    }
}
