package th.co.midetec.nostramap.map.mapFragment

import android.annotation.SuppressLint
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.view.BackgroundGrid
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.mapping.view.NavigationChangedEvent
import com.esri.arcgisruntime.mapping.view.NavigationChangedListener
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.goneView
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.repository.HexColor
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.CopyDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Map screen view. It owns the graphics overlays, bottom sheet and map listeners and passes user
 * actions to the presenter.
 */
class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener, IndoorListener, BottomSheetEx.BottomSheetListener{

    internal lateinit var viewModel: MapViewModel
    internal lateinit var layerGraphicOverlay: GraphicsOverlay
    internal lateinit var poiGraphicOverlay: GraphicsOverlay
    private lateinit var mTextGraphicOverlay: GraphicsOverlay
    internal lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    internal lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    internal lateinit var mRouteGraphicOverlay2: GraphicsOverlay
    private lateinit var currentSym: ListenableFuture<PictureMarkerSymbol>
    private lateinit var naviSym: ListenableFuture<PictureMarkerSymbol>

    internal var presenter: MapFragmentContract.MapPresenter? = null

    private lateinit var mapModel: MapModel

    private lateinit var loadingDialog: MyDialog

    private lateinit var mRoutePinGraphicOverlay: GraphicsOverlay
    private lateinit var coordinatorLayout: CoordinatorLayout

    internal lateinit var mBottomSheet: BottomSheetEx
    internal lateinit var pinOnTouchGraphicOverlay:GraphicsOverlay
    internal lateinit var viewOnMapGraphicOverlay:GraphicsOverlay
    private var  isBlockMenuButton = false




    private fun initInstance(rootView: View) {
        // bottom sheet view
        val view = rootView.findViewById<View>(2131362378)
        val copyDialog = CopyDialog(requireActivity())
        coordinatorLayout = rootView.findViewById(R.id.coordinate_mapFm)

        mBottomSheet = BottomSheetEx.newInstance(contextWrapper as ContextWrapper)

        val localRepository = LocalRepository.newInstance(requireContext())
        Services(requireContext()).preLoad(null)
        // The bottom sheet shares the copy dialog, the local repository and the app-wide
        // favourites instance created above.
        mBottomSheet.setBottomSheet(view, copyDialog,
                localRepository, FavoriteUtils.getInstance(requireContext().applicationContext))
        mBottomSheet.setListener(this)


        // The cast throws if this resource is not a bitmap. createAsync returns a future, so the
        // symbol can be used only after it has loaded.
        val pinDrawable = ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.current_location) as BitmapDrawable
        currentSym = PictureMarkerSymbol.createAsync(pinDrawable)

        // Second location symbol, loaded the same way as the first. It uses the current_head_up
        // drawable.
        val BaseDrawable = ContextCompat.getDrawable(requireContext().applicationContext, R.drawable.current_head_up) as BitmapDrawable
        naviSym = PictureMarkerSymbol.createAsync(BaseDrawable)

        mapModel = MapModel.newInstance(requireContext())
        loadingDialog = MyDialog(requireContext())

    }

    override fun displayMap(map: ArcGISMap) {
        // The map is assigned only once. Later calls skip the scale save, image layer setup and
        // the map-loaded flag, so those run a single time per MapView.
        if(requireView().findViewById<MapView>(R.id.mMap_view)?.map == null){
            requireView().findViewById<MapView>(R.id.mMap_view)?.map = map
            requireView().findViewById<MapView>(R.id.mMap_view)?.isAttributionTextVisible = false
            saveLastMapScale()
            presenter?.initImageLayer()
            viewModel.setMapLoaded(true)
        }

        // Overlays are added only while the list is empty, so repeat calls never stack duplicates.
        // ArcGIS draws later overlays above earlier ones, so layerGraphicOverlay sits at the
        // bottom and mRoutePinGraphicOverlay on top. Reordering these adds changes what covers
        // what.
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
        // Hides the map menu and button panel while a location is being added.
        goneView(requireView().findViewById<ConstraintLayout>(R.id.constraint_map_menu))
        goneView(requireView().findViewById<View>(R.id.button_panel))
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun setMapTouchable() {


        val mLocationDisplay: LocationDisplay = requireView().findViewById<MapView>(R.id.mMap_view)!!.locationDisplay
        requireView().findViewById<MapView>(R.id.mMap_view).backgroundGrid =  BackgroundGrid(HexColor().getMapBackgroundWhite(), Color.WHITE, 0.1f, 20.0f)
        // Guarded so an already running location display is not started again each time touch
        // handling is set up.
        if (!mLocationDisplay.isStarted) mLocationDisplay.startAsync()
        setSymToLocationDisplay()



        requireView().findViewById<MapView>(R.id.mMap_view).onTouchListener = MapTouchListener(this, mLocationDisplay, context, requireView().findViewById(R.id.mMap_view))

        // The scale listener runs this with a null argument, so the scale and extent are fetched
        // without a supplied value.
        val runnable: Runnable = object : Runnable{
           override fun run() {
               getScaleAndExtent(null)
           }
       }
        requireView().findViewById<MapView>(R.id.mMap_view).addMapScaleChangedListener(MapScaleListener(this, runnable))

        requireView().findViewById<MapView>(R.id.mMap_view).addNavigationChangedListener(object: NavigationChangedListener {
            override fun navigationChanged(event: NavigationChangedEvent) {
                // Scale and extent work waits until panning or zooming has finished. The MapView
                // tag then picks the branch: default mode refreshes scale and extent, any other
                // tag checks stop points.
                if (!event.source.isNavigating) {
                   if(requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_DEFAULT"){
                       checkCurrentScale()
                       getScaleAndExtent(null)
                   }else{
                       checkShowStopPoint()
                   }
                }
                // This runs on every navigation change, both when panning or zooming starts and
                // when it stops. The saved scale therefore tracks the view even mid-gesture.
                saveLastMapScale()

            }

        })


        requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.addAutoPanModeChangedListener {autoPanModeChangeEvent ->

            when(autoPanModeChangeEvent.autoPanMode){
                // Only NAVIGATION auto-pan starts location logging. Every other mode clears the
                // probe composite and brings the menu back. The menu stays hidden while
                // isBlockMenuButton is set or the map is in mark-on-map mode.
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


}
