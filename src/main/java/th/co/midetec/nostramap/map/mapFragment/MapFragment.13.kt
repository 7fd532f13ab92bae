package th.co.midetec.nostramap.map.mapFragment

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.Layer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.RealmResults

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.log.TrafficLog
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchType
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Map screen view that draws routes, pins and text on its own graphics overlays and hands
 * navigation and search events to the hosting MapListener.
 */
class MapFragment : AbsBaseFragment(), MapFragmentContract.MapView, View.OnClickListener,
    IndoorListener, BottomSheetEx.BottomSheetListener {

    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    internal lateinit var mRouteGraphicOverlay2: GraphicsOverlay
    private lateinit var mRoutePinGraphicOverlay: GraphicsOverlay
    internal lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    private lateinit var mTextGraphicOverlay: GraphicsOverlay
    internal lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    private lateinit var loadingDialog: MyDialog
    internal lateinit var mBottomSheet : BottomSheetEx
    internal var presenter: MapFragmentContract.MapPresenter? = null
    internal var listener: MapListener? = null

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment()
        }
    }

    override fun showLoadingDialog() {
        loadingDialog.createLoadingDialog(false, false)
    }

    override fun hideLoadingDialog() {
        loadingDialog.hideLoadingDialog()
    }

    override fun showImageInMap(layer: ArcGISMapImageLayer) {
        // Does nothing if the view has no map set.
        requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(layer as Layer)
    }

    override fun zoomToExtent(point: Point, level: String) {
        val mapView: MapView = requireView().findViewById(R.id.mMap_view)
        val map = mapView.map
        val basemap = map.basemap
        // Assumes the basemap's first base layer is a tiled layer. Any other layer type fails this
        // cast.
        val layer = basemap.baseLayers[0] as ArcGISTiledLayer
        val tileInfo = layer.tileInfo
        // The level is a 1-based number in a string, so "1" selects levelsOfDetail[0] and "18"
        // selects index 17. "0", an out-of-range level or non-numeric text throws.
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
            it.id == "traffic"
        }
        // Only the first layer with id "traffic" is removed. The new layer is then appended on top
        // of the remaining operational layers.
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
        // A null layerInfo is ignored, and the listener is not called.
        layerInfo?.let {
            listener?.onOpenOrCloseLayer(layerInfo, isOpen)
        }

    }

    override fun openNewsByAction() {
        listener?.openNewSByAction()
    }

    private fun setDefaultMap() {
        hideSearchBarButton()
        clearGraphic()
        clearText()
        setDefaultMapMenu()
        presenter?.clearMapTag()
        clearRoute()
        // The sheet state is only written when the sheet is not already hidden.
        if (mBottomSheet.sheetState != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheet.sheetState = (BottomSheetBehavior.STATE_HIDDEN)
        }
        // The overlay graphics are cleared here as well as by the helper calls above, so every
        // route, pin, text and selection graphic ends up empty.
        mRouteGraphicOverlay.graphics?.clear()
        mRouteGraphicOverlay2.graphics?.clear()
        mDirectionsGraphicOverlay.graphics?.clear()
        mRoutePinGraphicOverlay.graphics?.clear()
        mTextGraphicOverlay.graphics?.clear()
        mSelectPointGraphicOverlay.graphics?.clear()
    }

    override fun clearStack() {
        // The listener's stack is cleared first, and then the map is reset to its default state.
        listener?.clearStack()
        setDefaultMap()
    }

    override fun clearFeatureLayer() {
        // Removes every operational layer, including traffic and image layers, while the basemap
        // is kept.
        requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.clear()
    }

    override fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(requireContext(), logFunction, bundle)
        // The timestamp is stored in whole seconds, so 1700000001500 ms becomes 1700000001.
        logs.dt = System.currentTimeMillis() / 1000
        AnalyticsApplication(requireContext()).sendLog(logs)
    }

    override fun idenLocation(mFeed: FeedPoi, type: String, onSuccess: (IdenResult) -> Unit) {
        presenter?.idenLocation(mFeed, "feed") { onSuccess(it) }
    }

    override fun openLogging() {
        // Nothing is logged while the location display has no fix.
        requireView().findViewById<MapView>(R.id.mMap_view)?.locationDisplay?.location?.let {
            val bundle = Bundle()
            // Latitude comes from y and longitude from x, so the value reads like "13.75,100.5".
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

    override fun setResultToRoute(result: IdenResult) {
        listener?.setRoutePart(result)
    }

    override fun checkMapIsReady(): Boolean = false

    override fun showRetry() {}

    override fun getCurrentViewPoint(): Viewpoint {
        val mapView: MapView = requireView().findViewById(R.id.mMap_view)
        // The returned viewpoint holds the centre point and scale, which zoomToExtent also uses to
        // build its Viewpoint.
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
