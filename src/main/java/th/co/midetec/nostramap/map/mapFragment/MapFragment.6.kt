package th.co.midetec.nostramap.map.mapFragment

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.AddEditMissingPlaceActivity
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.bridavio.common.NTPoint

class MapFragment : AbsBaseFragment()
        , MapFragmentContract.MapView, View.OnClickListener , IndoorListener, BottomSheetEx.BottomSheetListener {

    internal lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    internal lateinit var viewOnMapGraphicOverlay: GraphicsOverlay
    private val tmpViewOnMapGraphicOverlay = ArrayList<Graphic>()
    internal var presenter: MapFragmentContract.MapPresenter? = null
    internal var listener: MapListener? = null
    internal lateinit var mBottomSheet: BottomSheetEx
    internal var tmpBottomSheet: BottomSheetEx? = null
    internal lateinit var viewModel: MapViewModel
    private var tmpViewPointBeforeRoute: Viewpoint? = null
    private var tmpYellowPin: Graphic? = null
    private var tmpSearch: String = ""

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

        // The listener is set before the following calls, so any callbacks they raise reach this
        // fragment.
        mBottomSheet.listener = this
        mBottomSheet.updateBottomSheet()
        mBottomSheet.setFeedResult()
        mBottomSheet.lockBottomSheet()
    }

    private fun setDefaultText(){
        requireView().findViewById<TextView>(R.id.search_tv).hint = contextWrapper.getStringResource(R.string.type_here_to_search)
    }

    override fun onPause() {
        // Stop the location display before pausing the map view.
        requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.stop()
        requireView().findViewById<MapView>(R.id.mMap_view).pause()
        // Keep the current bottom sheet so it can be reached after the pause.
        tmpBottomSheet = mBottomSheet
        super.onPause()
    }

    override fun onStop() {
        val screenCenter: android.graphics.Point = AndroidResources(requireContext()).screenCenter
        // The last map location is saved only once the map has loaded; otherwise the current
        // viewpoint is not used.
        when (requireView().findViewById<MapView?>(R.id.mMap_view)?.map?.loadStatus?.name) {
            "LOADED" -> {
                // screenToLocation can return null, for example when the map has no spatial
                // reference yet, so nothing is saved then.
                val mapPoint = requireView().findViewById<MapView>(R.id.mMap_view).screenToLocation(screenCenter)
                if (mapPoint != null && presenter != null) {
                    presenter?.saveLastMapLocation(mapPoint, requireView().findViewById<MapView>(R.id.mMap_view).mapScale)
                }
            }
            else -> { }
        }

        // Stop the presenter only after the location has been saved, because saving goes through
        // the presenter.
        presenter?.stop()
        super.onStop()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is MapListener) {
            // The host activity must implement MapListener, or attaching fails straight away.
            throw RuntimeException("$context must implement MapListener")
        }
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun clearBottomSheetMap() {
        // The watermark moves only when the sheet actually changes from visible to hidden.
        if (mBottomSheet.sheetState != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheet.sheetState = BottomSheetBehavior.STATE_HIDDEN
            moveWatermark(8,0,0,0)
        }
    }

    override fun showTempIden() {
        val graphics = pinOnTouchGraphicOverlay.graphics
        // The sheet is shown again only if a touch pin is still on the overlay.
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

    override fun onBottomSheetCollapse() {
        moveWatermark(0,0,0,0)
        // requireContext throws once the fragment is detached, so the indoor list is moved only
        // while it is added.
        if (isAdded) {
            moveIndoorList(0, 0, 24, AndroidResources(requireContext()).pixelToDp(20))
        }
    }

    override fun onBottomSheetHidden() {
        if (isAdded) {
            // When the sheet is hidden, the indoor list uses an offset of 80 instead of the 20
            // used when it is collapsed.
            moveIndoorList(0, 0, 24, AndroidResources(requireContext()).pixelToDp(80))
        }
    }

    override fun onRoute(location: IdenResult?) {
        val tmpMode = requireView().findViewById<MapView>(R.id.mMap_view).tag.toString()
        tmpSearch = requireView().findViewById<TextView?>(R.id.search_tv)?.text.toString()
        // first() throws NoSuchElementException if no pin is on the overlay, so routing assumes a
        // pin was placed first.
        this.tmpYellowPin = pinOnTouchGraphicOverlay.graphics.first()
        // Keep the viewpoint, search text and pin from before routing.
        this.tmpViewPointBeforeRoute = requireView().findViewById<MapView>(R.id.mMap_view).getCurrentViewpoint(Viewpoint.Type.CENTER_AND_SCALE)
        presenter?.setTmpMode(tmpMode)
        if (location != null){
            viewModel.routeLocation = location
        }
    }

    override fun openFeedBack(location: IdenResult) {
        // requireActivity throws when the fragment is detached, so the intent is started only
        // while attached.
        if (isAttach()){
            startActivity(AddEditMissingPlaceActivity.getIntent(location,requireActivity()))
            mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    override fun showSearchResult(circleGp: Graphic) {
        viewOnMapGraphicOverlay.graphics.add(circleGp)
        // Graphics are also kept in tmpViewOnMapGraphicOverlay only when no search text was
        // captured by onRoute.
        if (tmpSearch.isEmpty() || tmpSearch.isNullOrEmpty()){
            tmpViewOnMapGraphicOverlay.add(circleGp)
        }
    }
    override fun panToSearchResult(vp: Viewpoint, idenResult: List<IdenResult>, isZoomPoi: Boolean, position: Int) {
        requireView().findViewById<MapView>(R.id.mMap_view).setViewpointAsync(vp, 1f)
        viewOnMapGraphicOverlay.isVisible = true
        clearGraphic()
        // A negative position pans the map but selects no result and leaves the bottom sheet as it
        // is.
        if (position >= 0) {
            val result = idenResult[position]
            // The first route point, if there is one, replaces the result's coordinates: x becomes
            // lon and y becomes lat.
            result.latLonRoute1.firstOrNull()?.apply {
                result.lat = this.y
                result.lon = this.x
            }

            if (isZoomPoi) {
                mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
                hideIdenProgressBar(idenResult[position], "", 1)
                presenter?.loadExtraContent(result, NTPoint(result.lon, result.lat))
                // Point takes x then y, so longitude comes before latitude in WGS84.
                presenter?.preparePinGraphic(Point(result.lon, result.lat, SpatialReferences.getWgs84()))

            } else {
                clearBottomSheetMap()
            }
        }

    }

    override fun showSearchWithBts(searchResult: IdenResult, primaryKey: String, circleGP: Graphic) {
        // Hiding the sheet resets the watermark before the sheet is collapsed for the new result.
        clearBottomSheetMap()
        clearGraphic()
        mBottomSheet.sheetState = BottomSheetBehavior.STATE_COLLAPSED
        mBottomSheet.hideProgressBar(searchResult, primaryKey, 1)
        viewOnMapGraphicOverlay.graphics.add(circleGP)
    }

    private fun checkCurrentScale() {
        // Below scale 9207.97, outside route mode and on StreetMap, indoor features are queried
        // for the visible extent. In every other case the indoor list is hidden.
        if (requireView().findViewById<MapView>(R.id.mMap_view).mapScale < 9207.97 && requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() != "TAG_ROUTE") { //indoor level
                if (viewModel.mapType == "StreetMap") {
                    presenter?.let { presenter->
                        val visibleArea = requireView().findViewById<MapView>(R.id.mMap_view).visibleArea
                        val envelope: Envelope = visibleArea.extent
                        presenter.queryFeatureLayer(envelope)
                    }
                    // Return early so the indoor list is not hidden right after the query.
                    return
                }
        }
        requireView().findViewById<RecyclerView?>(R.id.rcv_indoor_list)?.visibility = View.GONE
    }

    override fun queryIndoor() {
        presenter?.let { presenter->
            val visibleArea = requireView().findViewById<MapView>(R.id.mMap_view).visibleArea
            val envelope: Envelope = visibleArea.extent
            presenter.queryFeatureLayer(envelope)
        }
    }

}
