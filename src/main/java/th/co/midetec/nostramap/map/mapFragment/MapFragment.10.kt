package th.co.midetec.nostramap.map.mapFragment

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol
import kotlinx.android.synthetic.main.fragment_map.*
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx

class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener , IndoorListener , BottomSheetEx.BottomSheetListener {

    //Properties
    var presenter : MapFragmentContract.MapPresenter? = null
    var turnAngle : Float = 0f
    var currentAngle : Float = 0f
    lateinit var layerGraphicOverlay : GraphicsOverlay
    lateinit var poiGraphicOverlay : GraphicsOverlay

    //Listeners
    var listener: MapListener? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imbCurrentLocationButton -> {
                presenter?.onCurrentLocationBtnClick()
                // While a route is shown ("TAG_ROUTE"), the menu is left as it is.
                if (mMap_view.tag != "TAG_ROUTE") setDefaultMapMenu()
            }
            R.id.imbBackToSearchButton -> {clearBottomSheetMap();clearGraphic();clearText();setDefaultMenu();listener?.popUpStack();presenter?.clearMapTag()}
            R.id.imb_map_fragment_home->{
                // The button's tag picks its role: back to search, or otherwise opening login with
                // "home".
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
            R.id.imb_map_fragment_voice ->{saveLastMapScale();listener?.onSearchBarTouch(SearchType.VOICE_SEARCH, null) ;setDefaultMapMenu()}
            R.id.text_map_active -> {saveLastMapScale();listener?.onSearchBarTouch(SearchType.NORMAL_SEARCH, null) ;setDefaultMapMenu()}
            // Resets the rotation to north-up and hides the compass card.
            R.id.btnCompass -> {rotateCompassBtn(currentAngle, turnAngle); mMap_view.setViewpointRotationAsync(0.0);card_compass.visibility = GONE}
            R.id.text_map_add_favourite -> {listener?.clearSearchFragment();onFavouriteClick("menu");clearText();setDefaultMenu();clearGraphic();saveLastMapScale();setDefaultMapMenu();clearBottomSheetMap();presenter?.clearMapTag()}
            R.id.text_map_attraction -> {listener?.clearSearchFragment(); listener?.addSpecialContentFragment();clearText();setDefaultMenu();clearGraphic();saveLastMapScale();setDefaultMapMenu();clearBottomSheetMap();presenter?.clearMapTag();saveCurrentLocation();presenter?.updateViewNewLayer()}
            R.id.imb_traffic_menu -> {
                val isSuccess = presenter?.openCloseTraffic()
                // A null presenter yields null, which takes the "traffic off" branch.
                if (isSuccess == true) {
                    imb_traffic_menu.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_traffic_selected))
                    imb_traffic_menu.background = ContextCompat.getDrawable(requireContext(),R.drawable.bg_white_rounded_25)
                }else{
                    imb_traffic_menu.setImageDrawable(ContextCompat.getDrawable(requireContext(),R.drawable.ic_traffic))
                    imb_traffic_menu.setBackgroundColor(ContextCompat.getColor(requireContext(),android.R.color.transparent))
                }

                expandMenu()
            }
            R.id.btnExpandMenu -> expandMenu()
            R.id.imbBackFromViewFeed -> {
                imbBackFromViewFeed.visibility = GONE
                listener?.unHideFeedAndSpec()
                presenter?.clearMapTag()
                map_search_panel.visibility = VISIBLE
                clearPinGraphic()
                clearBottomSheetMap()
                // Restores the layer graphics hidden while the feed was shown; the overlay must be
                // initialised before this click arrives.
                layerGraphicOverlay.isVisible = true
            }
            R.id.text_map_exit_temp_mode ->{presenter?.clearTempMode();setRouteMode()}
        }
    }



    override fun panToCurrent() {
        mMap_view?.locationDisplay?.autoPanMode = LocationDisplay.AutoPanMode.RECENTER
    }




    override fun setRouteMode(idenResult: IdenResult? , routeId : String?) {
        hideGraphicForRoute()
        // Coming from search ("TAG_SEARCH"), the search fragment and its text are kept.
        if (presenter?.tmpMode != "TAG_SEARCH") {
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
        mMap_view?.map?.operationalLayers?.forEach {
            // In route mode every operational layer except the one named "HybridLine" is hidden.
            if (it.name != "HybridLine")it.isVisible = false
        }
    }


    override fun showIndoorLayer() {
        mMap_view?.map?.operationalLayers?.forEach{
            if (it.id == "indoor"){
                it.isVisible = true
            }
        }
    }



    private fun saveCurrentLocation(){

        // Saves only when location display is running and has a fix; otherwise the stored location
        // is left unchanged.
        if (mMap_view?.locationDisplay?.isStarted == true) {
            val mapModel = MapModel.newInstance(requireContext())
            mMap_view.locationDisplay.location?.let {
                // Only x and y are copied, so the new Point carries no spatial reference.
                val pnt = Point(it.position.x, it.position.y)
                mapModel.setCurrentLocation(pnt)
            }
        }
    }

    /**
     * Returns null until location display has a fix.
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
        // Clearing first means repeated calls replace the pins instead of stacking duplicates.
        poiGraphicOverlay.graphics?.clear()
        // createAsync returns futures; each get() below blocks the calling thread until that
        // symbol is built, and the three are started together so they can load in parallel.
        val poiPinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_favorite) as BitmapDrawable)
        val homePinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_home) as BitmapDrawable)
        val workPinFuture = PictureMarkerSymbol.createAsync(ContextCompat.getDrawable(requireContext(), R.drawable.mapicon_work) as BitmapDrawable)
        // A missing "action_key" extra counts as empty. When any action is present, graphics are
        // still built but never added, so the overlay stays cleared.
        val action : String = requireActivity().intent.getStringExtra("action_key") ?: ""
        poiList.forEach { tmp ->
            val map = mapOf(getString(R.string.poi_map_key) to tmp.toJson())
            // Places whose type is not "home", "work" or "poi" get no pin.
            when(tmp.type){
                "home" ->{
                    val homeGraphic = Graphic(Point(tmp.lon, tmp.lat, SpatialReferences.getWgs84()), map, homePinFuture.get())
                    homeGraphic.attributes["id"] = tmp.id
                    // Where pins overlap, home (2) draws above work (1), which draws above plain
                    // POIs (0).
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

    override fun saveLastMapScale() {
        // requireContext() throws when the fragment is detached, so nothing is saved then.
        if (isAdded && activity != null) {
            val rs = AndroidResources(requireContext())
            // The map location under the screen centre is stored, so the view can be re-centred
            // there later.
            val screenCenter = rs.getScreenCenter()
            val result = screenToLocation(
                screenCenter.x.toFloat(),
                screenCenter.y.toFloat()
            )
            MapModel.newInstance(requireContext().applicationContext).setCenterPoint(
                result
            )
        }
    }
}
