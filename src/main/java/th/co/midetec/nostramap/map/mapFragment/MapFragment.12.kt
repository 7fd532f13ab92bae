package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import android.view.View
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.location.LocationDataSource
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.gson.Gson
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapViewModel
import th.co.midetec.nostramap.model.LayerSHortLink
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.utils.StandardShare
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapFragment : AbsBaseFragment()
    , MapFragmentContract.MapView
    , View.OnClickListener
    , IndoorListener
    , BottomSheetEx.BottomSheetListener {


    internal lateinit var mBottomSheet: BottomSheetEx
    internal var presenter: MapFragmentContract.MapPresenter? = null
    internal lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    internal lateinit var layerGraphicOverlay: GraphicsOverlay

    internal var tmpFeed: FeedPoi? = null

    internal lateinit var viewModel: MapViewModel
    private lateinit var loadingDialog: MyDialog

    // Share callbacks ignore their argument.
    private val onSuccess: (String) -> Unit = { _ -> }
    private val onFailure: (Throwable) -> Unit = { _ -> }


    override fun showBsPoi(mFeed: FeedPoi, feedGraphic: Graphic) {
        mBottomSheet.setSheetState(4)
        mFeed.distance = getPoiDistance(mFeed.latitude, mFeed.longitude)
        mBottomSheet.setFeedItem(mFeed, 4)
        pinOnTouchGraphicOverlay.graphics.add(feedGraphic)
        view!!.findViewById<MapView>(R.id.mMap_view)
            .setViewpointAsync(Viewpoint(feedGraphic.geometry.extent.center, 4513.9887055), 0.5f)
        tmpFeed = mFeed
    }

    override fun showBsPoi(mFeed: FeedPoi) {
        tmpFeed = mFeed
        mBottomSheet.setSheetState(4)
        mFeed.distance = getPoiDistance(mFeed.latitude, mFeed.longitude)
        mBottomSheet.setFeedItem(mFeed, 4)
        val point = Point(mFeed.longitude, mFeed.latitude, SpatialReferences.getWgs84())
        presenter?.preparePinGraphic(point)
        // Recenters on the POI while keeping the current map scale.
        view!!.findViewById<MapView>(R.id.mMap_view).setViewpointAsync(
            Viewpoint(point, view!!.findViewById<MapView>(R.id.mMap_view).mapScale), 0.5f
        )
    }

    // Returns "0" when there is no map view or location display, or when the display is not
    // started.
    private fun getPoiDistance(lat: Double, lon: Double): String {
        view!!.findViewById<MapView>(R.id.mMap_view)?.let {
            it.locationDisplay?.let { locationDisplay ->
                if (locationDisplay.isStarted) {
                    val location: LocationDataSource.Location = it.locationDisplay.location
                    // The location's y is passed as latitude and x as longitude, matching the
                    // lat/lon order of the first two arguments.
                    return Calculator().distanceCalculate(lat, lon, location.position.y, location.position.x).toString()
                }
            }
        } ?: run {
            return "0"
        }
        return "0"
    }

    override fun getScaleAndExtent(layerInfo: LayerInfo?) {
        view!!.findViewById<MapView>(R.id.mMap_view)?.let {

            val currentScale = it.mapScale
            // Takes the first level-of-detail entry, in list order, whose scale is below the
            // current map scale. With no match or no list, level 18 is used below.
            val currentZoomLv = viewModel.levelOfDetail.value?.firstOrNull {
                currentScale > it.scale
            }

            val lastZoomLv = viewModel.levelOfDetail.value?.firstOrNull {
                viewModel.getLastMapScale() > it.scale
            }

            if (it.visibleArea != null) {
                val extent = it.visibleArea.extent
                if (extent != null) {
                    // The visible extent is projected to WGS84 before it is passed to the
                    // presenter.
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


    private fun isInterSect(): Boolean {
        with(view!!.findViewById<MapView>(R.id.mMap_view)) {
            val visibleArea = visibleArea
            val extent = visibleArea.extent
            // Returns true only when a previous extent exists and overlaps the current one.
            // Otherwise the current extent, in the map view's own spatial reference, becomes the
            // stored extent. An overlapping extent does not replace the stored one.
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

    @Throws(JSONException::class)
    override fun openLayer(graphic: List<List<Graphic>>) {
        // Clearing first makes each call replace the layer graphics. openSingleLayer adds without
        // clearing.
        layerGraphicOverlay.graphics?.clear()
        graphic.forEach {
            layerGraphicOverlay.graphics?.addAll(it)
        }

        // A shared link picks the graphic whose table name matches and whose parsed detail id
        // equals feedID. toInt throws if feedID is not numeric.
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


    override fun removeLayer(lyrTblName: String) {
        // Matches are collected into a separate list first, so the overlay's collection is not
        // changed while it is being filtered.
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
        // A null layerInfo takes the reload path in getScaleAndExtent.
        getScaleAndExtent(null)
    }

    override fun clearLayer() {
        layerGraphicOverlay.graphics?.clear()
    }

    override fun zoomIn(geometry: Geometry, scale: Double) {

        val ggacity = view!!.findViewById<MapView>(R.id.mMap_view).spatialReference
        // The geometry is projected into the map's spatial reference, and its extent center is
        // used, so any geometry type can be centered.
        val geo = GeometryEngine.project(geometry, ggacity)
        val geoPoint = Point(geo.extent.center.x, geo.extent.center.y, ggacity)

        view!!.findViewById<MapView>(R.id.mMap_view).setViewpointCenterAsync(geoPoint, scale)

    }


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

}
