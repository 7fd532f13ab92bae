package th.co.midetec.nostramap.map.mapFragment

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay
import com.esri.arcgisruntime.mapping.view.MapView
import com.esri.arcgisruntime.symbology.SimpleLineSymbol
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.extension.invisibleView
import th.co.midetec.nostramap.indoor.IndoorListAdapter
import th.co.midetec.nostramap.indoor.IndoorListener
import th.co.midetec.nostramap.map.mapActivity.MapListener
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.view.bottomSheetExtraContent.BottomSheetEx
import java.util.HashMap

class MapFragment : AbsBaseFragment(),MapFragmentContract.MapView, View.OnClickListener,
    IndoorListener, BottomSheetEx.BottomSheetListener {

    lateinit var pinOnTouchGraphicOverlay: GraphicsOverlay
    private lateinit var mRouteGraphicOverlay: GraphicsOverlay
    lateinit var mRouteGraphicOverlay2: GraphicsOverlay
    lateinit var mDirectionsGraphicOverlay: GraphicsOverlay
    lateinit var mSelectPointGraphicOverlay: GraphicsOverlay
    var listener: MapListener? = null
    var presenter: MapFragmentContract.MapPresenter? = null
    private lateinit var indoorListAdapter: IndoorListAdapter

    override fun showIndoorRcv(indoorObj: Indoor) {


        val rcv = requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)
        if (rcv != null) {
            // Only the first call adds a divider; each later call would otherwise stack another
            // decoration and thicken the lines.
            if (rcv.itemDecorationCount == 0) {

                val dividerItemDecoration = DividerItemDecoration(requireContext().applicationContext,DividerItemDecoration.VERTICAL)
                requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.addItemDecoration(dividerItemDecoration)

            }
        }
        indoorListAdapter = IndoorListAdapter(indoorObj)
        // reverseLayout is true, so position 0 sits at the bottom and the list fills upward.
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL,true)
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.adapter = indoorListAdapter
        setRcvVisible()
        indoorListAdapter.listener = this


        // Scrolling happens after the adapter is attached, so defaultFl is resolved against the
        // new data.
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list)?.scrollToPosition(indoorObj.defaultFl)

    }
    override fun setRcvVisible() {

        // Visibility is only written when it actually changes.
        if (requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility != View.VISIBLE) {
            requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.VISIBLE
        }


    }

    override fun onFloorSelecterListener(indoorObj: Indoor) {
        // Floor selection goes to the presenter before the clicked floor is recorded.
        presenter?.selectedFloor(indoorObj)
        presenter?.putClickedFloor(indoorObj)
    }

    override fun hideIndoor() {
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).invisibleView()
    }

    override fun clearIndoorListView(indoorResult: Indoor){
        indoorListAdapter = IndoorListAdapter(indoorResult)
        indoorListAdapter.notifyDataSetChanged()
        // GONE releases the list's layout space.
        requireView().findViewById<RecyclerView>(R.id.rcv_indoor_list).visibility = View.GONE
    }

    override fun showFeatureExtent(featureExt: Graphic) {
        pinOnTouchGraphicOverlay.graphics.add(featureExt)
    }

    override fun displayBuilding(mapImageLayer: ArcGISMapImageLayer) {
        // The contains check keeps a single copy of the layer on the map. If the view or map is
        // null, the comparison is not false, so nothing is added.
        if (requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.contains(mapImageLayer) == false)
            requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(mapImageLayer)
    }

    override fun displayDependMap(hybridLineLayer: ArcGISTiledLayer) {
        // Same single-copy guard as displayBuilding, applied to the tiled layer.
        if (requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.contains(hybridLineLayer) == false)
            requireView().findViewById<MapView>(R.id.mMap_view)?.map?.operationalLayers?.add(hybridLineLayer)


    }



    /**
    Direction
     */

    override fun routeGraphicisNotEmpty(): Boolean {
        // Throws if called before the overlay has been initialised.
        return mRouteGraphicOverlay.graphics.isNotEmpty()
    }

    override fun drawRoute( pointCollection: ArrayList<Polyline>, pointCollection2: Polyline?, extent: Envelope, lineColor : ArrayList<Int> , mode: String) {

        // clear current graphic result
        mRouteGraphicOverlay.graphics?.let {
            mRouteGraphicOverlay.graphics.clear()

                //แสดงพื้นที่เส้นทาง
                for ((index, line) in pointCollection.withIndex()) {

                    // Black 8f stroke is added before the 7f coloured line in the same overlay, so
                    // it draws underneath and leaves a thin dark edge along each side of the
                    // route.
                    val strokeSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), R.color.black), 8f )
                    // lineColor holds colour resource ids and needs at least as many entries as
                    // pointCollection, otherwise this lookup throws for the extra lines.
                    val lineSymbol = SimpleLineSymbol(SimpleLineSymbol.Style.SOLID, ContextCompat.getColor(requireContext(), lineColor[index]), 7f )
                    val path1 = Graphic(line, lineSymbol)
                    val path0 = Graphic(line, strokeSymbol)

                    mRouteGraphicOverlay.graphics.add(path0)

                    mRouteGraphicOverlay.graphics.add(path1)

                }

                // Viewpoint is set only after the route graphics are in place, animating for 1
                // second to the given extent.
                requireView().findViewById<MapView>(R.id.mMap_view).setViewpointAsync(Viewpoint(extent), 1f)
        }

        mRouteGraphicOverlay2.let {
            mRouteGraphicOverlay2.graphics?.let {
                mRouteGraphicOverlay2.graphics.clear()
                // A null or empty second polyline leaves this overlay cleared, so an earlier
                // secondary path never lingers.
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

    override fun drawPointDirections( point: ArrayList<Point>, pointStop: ArrayList<Point>, mode: String ) {

        mDirectionsGraphicOverlay.let {
            it.graphics?.let{graphics ->
                graphics.clear()
                val simpleMarkerSymbol = SimpleMarkerSymbol(SimpleMarkerSymbol.Style.CIRCLE, ContextCompat.getColor(requireContext(), R.color.white), 7f)

                var mPointStopCount = 0

                for ((index, item) in point.withIndex()) {


                    val pointAttr = HashMap<String, Any>()
                    // "directions" is the point's position in the list, so a tapped graphic can be
                    // traced back to its step.
                    pointAttr["directions"] = index
                    pointAttr["stopPointSize"] = pointStop.size

                    // Stops are matched in order: only the next expected stop can advance the
                    // counter, so points must arrive in the same order as pointStop. Example:
                    // points [A, B, C] with stops [B] give stopPoint 0, 1, 1.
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
                // The small white marker is added last so it draws above both translucent rings.
                mSelectPointGraphicOverlay.graphics.add(pin2)
                mSelectPointGraphicOverlay.graphics.add(pin3)
                mSelectPointGraphicOverlay.graphics.add(pin)
            }
        }
    }

    override fun callOutDirections(icon: Int?, text: String?, detail: String?, isLast: Boolean? ) {
        listener?.onViewDirectionRoute( icon, text, detail, isLast )
    }

    override fun zoomInCallOut( geometry: Geometry, scale: Double ) {
        // Projecting first puts the extent centre in Web Mercator, matching the spatial reference
        // given to the new Point.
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
}
