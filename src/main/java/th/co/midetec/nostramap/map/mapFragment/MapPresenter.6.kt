package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.PointCollection
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer
import com.esri.arcgisruntime.layers.ArcGISSublayer
import org.json.JSONException
import th.co.midetec.nostramap.model.DirectionsTranItem
import th.co.midetec.nostramap.model.Geometry
import th.co.midetec.nostramap.model.ItemRoute
import th.co.midetec.nostramap.model.PathsTranItem
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter : MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {
    lateinit var view: MapFragmentContract.MapView
    private lateinit var mapImageLayer: ArcGISMapImageLayer
    private var firstRoute: RoutesItem? = null
    private var secondRoute: RoutesItem? = null

    private var firstTransRoute: PublicrouteItem? = null
    private var secondTransRoute: PublicrouteItem? = null
    override fun setIndoorInvisible() {
        for (i in 0 until mapImageLayer.sublayers.size) {
            // Sublayer 15 is skipped because setInDoorFloorVisible always forces it visible,
            // whatever flag is passed.
            if (i != 15) {
                setInDoorFloorVisible(i, false, "")
            }
        }

    }

    private fun setInDoorFloorVisible(index: Int, isVisible: Boolean, expression: String) {
        // Index 0 has no top-level toggle here; only its children, if any, are changed below.
        if (index != 0) {
            if (mapImageLayer.sublayers.size > index) {
                val floor = mapImageLayer.sublayers[index] as ArcGISMapImageSublayer
                floor.definitionExpression = expression
                // The group itself is always shown, even when hiding, so the visibility of its
                // five children carries the flag.
                floor.isVisible = true
            }
        }
        if (mapImageLayer.sublayers.size > 15) {
            val base = mapImageLayer.sublayers[15]
            base.isVisible = true
            (base.sublayers[0] as ArcGISSublayer).isVisible = true
            (base.sublayers[1] as ArcGISSublayer).isVisible = true
        }
        // A sublayer with fewer than five children throws here and is left as already set.
        try {
            val floor = mapImageLayer.sublayers[index].sublayers[0] as ArcGISMapImageSublayer
            val lift = mapImageLayer.sublayers[index].sublayers[1] as ArcGISMapImageSublayer
            val stair = mapImageLayer.sublayers[index].sublayers[2] as ArcGISMapImageSublayer
            val photo = mapImageLayer.sublayers[index].sublayers[3] as ArcGISMapImageSublayer
            val annotation = mapImageLayer.sublayers[index].sublayers[4] as ArcGISMapImageSublayer

            // The filter is applied to all five children before any visibility change.
            floor.definitionExpression = expression
            lift.definitionExpression = expression
            stair.definitionExpression = expression
            photo.definitionExpression = expression
            annotation.definitionExpression = expression

            floor.isVisible = isVisible
            lift.isVisible = isVisible
            stair.isVisible = isVisible
            photo.isVisible = isVisible
            annotation.isVisible = isVisible
        } catch (e: IndexOutOfBoundsException) {
        }

    }

    fun setEmptyMap() {
        view.clearBottomSheetMap()
        view.clearGraphic()
        view.hideSearchPanelBtn()
    }

    fun setEmptyMapForRoute() {
        view.clearBottomSheetMap()
        view.hidePinOnTouchGraphic()
        view.hideSearchPanel()

    }

    override fun setDumpView() {
        view.clearBottomSheetMap()
        view.clearGraphic()
        view.hideSearchPanelMenu()
        view.setTagMap("TAG_VIEW_FEED")
    }

    fun doubleBackPress() {
        view.checkDoubleBackPress()
    }

    fun routeCancel() {
        view.clearRoute()
        initImageLayer()
        view.moveWatermark(8, 0, 0, 0)
    }

    fun drawRouteResult(firstRoute: RoutesItem?, secondRoute: RoutesItem?) {
        try {
            // These are stored before parsing, so they are kept even if drawing then fails.
            this.firstRoute = firstRoute
            this.secondRoute = secondRoute

            // Only the first feature of each route is drawn.
            val mRoute: ItemRoute? = firstRoute?.route?.features?.get(0)
            val mBicycleRoute: ItemRoute? = secondRoute?.route?.features?.get(0)
            val pathsBicycle: List<Geometry>?
            val paths: List<Geometry>?

            val sr = SpatialReferences.getWebMercator()
            val publicPoint = PointCollection(sr)
            val autoPoint = PointCollection(sr)

            paths = mRoute?.paths
            pathsBicycle = mBicycleRoute?.paths
            // One colour, matching the single polyline in publicPolylineList.
            val colorList = arrayListOf<Int>(
                    setRouteLineColor()
            )

            if (pathsBicycle != null) {
                for (geo in pathsBicycle) {
                    // Every point needs both x and y, or the non-null assertion throws.
                    autoPoint.add(geo.x!!, geo.y!!)
                }
            }

            // Nothing is drawn unless the first route has paths, and the extent comes from that
            // route alone.
            if (paths != null) {
                for (geo in paths) {
                    publicPoint.add(geo.x!!, geo.y!!)
                }

                val publicPolyline = Polyline(publicPoint)

                val publicPolylineList = arrayListOf<Polyline>(publicPolyline)

                val extent = publicPolyline.extent

                val newEnvelope = calExtend(extent, sr)

                val bicycleLine = Polyline(autoPoint)
                // With 7 points the callout uses index 7 * 50 / 100 = 3; integer division keeps
                // the index below the size.
                if (bicycleLine.isEmpty.not()) {
                    // Callout sits at the midpoint of the second route
                    val point: Point = autoPoint[autoPoint.size * 50 / 100]
                    // Length and time fall back to 0.0 when the second route has no directions or
                    // summary.
                    view.showCalloutWithLocationCoordinates(point, secondRoute?.directions?.get(0)?.summary?.totallength
                            ?: 0.0, secondRoute?.directions?.get(0)?.summary?.totaltime
                            ?: 0.0)
                }
                view.drawRoute(publicPolylineList, bicycleLine, newEnvelope, colorList, "private")
            }

        } catch (e: JSONException) {
            // Only JSON errors lead to a retry prompt.
            view.showRetry()
        }

    }
    fun drawTransRouteResult(firstRoute: PublicrouteItem?,secondRoute: PublicrouteItem?) {
        try {
            this.firstTransRoute = firstRoute
            this.secondTransRoute = secondRoute

            val directions :List<DirectionsTranItem?>?
            val paths:List<PathsTranItem?>?
            val pathsSence :List<PathsTranItem?>?

            val sr = SpatialReferences.getWgs84()
            // Transit paths use WGS84, while private routes use Web Mercator.
            val bicyclePoint = PointCollection(sr)
            val autoPoint = PointCollection(sr)
            directions = firstRoute?.directions
            paths = firstRoute?.paths
            pathsSence = secondRoute?.paths

            val totalPolylineList = arrayListOf<Polyline>()
            val colorList = arrayListOf<Int>()
            if (pathsSence != null) {
                for (geo in pathsSence){
                    autoPoint.add(geo?.x!!,geo.y!!)
                }
            }
            if (directions != null) {
                for (direction in 0..directions.size-1) {
                    // Each direction gets its own segment, which is paired with one colour so both
                    // lists stay the same length.
                    val bicyclePoint = PointCollection(sr)
                    directions[direction]?.paths?.let { it ->
                        for (item in it) {
                            bicyclePoint.add(item?.x!!, item.y!!)
                        }
                    }
                    val routeType = directions[direction]?.type ?: ""
                    val routeColor = directions[direction]?.color

                    // A colour lookup that gives null is stored as 0.
                    colorList.add(view.getTransNaveColor(routeType, routeColor) ?: 0)
                    totalPolylineList.add(Polyline(bicyclePoint))
                }
                if (paths != null) {
                    for (geo in paths){
                        // These points go to the outer collection, which only feeds the extent;
                        // the per-direction collections stay local to the loop.
                        bicyclePoint.add(geo?.x!!,geo.y!!)
                    }
                }
                    val extent = Polyline(bicyclePoint).extent
                    val newEnvelope = calExtend(extent, sr)

                val line = Polyline(autoPoint)
                // Without a second route the line is passed as null and no callout is shown.
                if (line.isEmpty.not()) {
                    val point: Point = autoPoint[autoPoint.size * 50 / 100]
                    view.drawRoute(totalPolylineList, line, newEnvelope, colorList, "trans")
                    view.showCalloutWithLocationCoordinates(point, secondRoute?.totallength
                            ?: 0.0, secondRoute?.totalltime
                            ?: 0.0)
                }else view.drawRoute(totalPolylineList, null, newEnvelope, colorList, "trans")

            }
        } catch (e: JSONException) {
            view.showRetry()
        }
    }

}
