package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import org.json.JSONException
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.FeaturesItemDirections
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter : MapFragmentContract.MapPresenter,
    MyDialog.WarningLoginListener {

    lateinit var view: MapFragmentContract.MapView
    private var stopLocation: Route? = null
    private var firstTransRoute: PublicrouteItem? = null


    /**
     * Only the last direction point gets a stop pin here. An empty directions list makes last()
     * throw, and only JSONException is caught.
     */
    fun drawTransPointDirectionsResult(firstRoute: PublicrouteItem?) {
        try {
            val item = firstRoute?.directions
            val icon = ArrayList<Point?>()
            val stopDrawPin = ArrayList<Point?>()
            if (item != null) {
                item.forEach {
                    // Transit direction points are projected to WGS84, unlike private routes,
                    // which use Web Mercator.
                    val point = GeometryEngine.project(
                        Point(
                            it?.point?.x!!,
                            it?.point?.y!!
                        ), SpatialReferences.getWgs84()
                    ) as Point
                    icon.add(point)
                }
                stopDrawPin.add(
                    GeometryEngine.project(
                        Point(
                            item.last()?.point?.x!!,
                            item.last()?.point?.y!!
                        ), SpatialReferences.getWgs84()
                    ) as Point
                )
                view.drawPointDirections(icon, stopDrawPin, "trans")
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }

    fun drawPointDirectionsResult(firstRoute: RoutesItem?) {
        try {
            // Only the first entry of directions is drawn; any later ones are ignored.
            val item = firstRoute?.directions?.get(0)?.features
            val icon = ArrayList<Point?>()
            val stopDrawPin = ArrayList<Point?>()

            if (item != null) {
                item.forEach {
                    val point = GeometryEngine.project(
                        Point(
                            it.point?.x!!,
                            it.point?.y!!
                        ), SpatialReferences.getWebMercator()
                    ) as Point
                    val maneuvertype = it.attribute?.maneuvertype
                    icon.add(point)

                    // Stops along the route also get a pin of their own
                    if (maneuvertype == "esriDMTStop") {
                        stopDrawPin.add(point)
                    }
                }

                // The "private" tag is what onSelectModeOnCallOut later compares against "trans".
                view.drawPointDirections(icon, stopDrawPin, "private")
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }

    private fun drawPointStartStopResult(stopLocation: ArrayList<RouteStop>?) {
        try {
            val icon = ArrayList<Point?>()
            val stopIcon = ArrayList<Int?>()
            if (stopLocation != null) {
                stopLocation.forEachIndexed { index, stop ->
                    val point = (Point(stop.lon, stop.lat))
                    // The pin image depends on both the position and the list size, so the start,
                    // middle and end stops can differ.
                    val imgIcon = getIconPinStartStop(stopLocation.size, index)
                    icon.add(point)
                    stopIcon.add(imgIcon)
                }
                view.drawRoutePin(icon, stopIcon)
            }
        } catch (jsonException: JSONException) {
            view.showRetry()
        }
    }


    override fun onSelectModeOnCallOut(maneuver: Int, stopPoint: Int, stopPointSize: Int, mode: String) {
        var getManeuverImg = 0
        val maneuverType: String?

        if (mode == "trans") {
            val directions = firstTransRoute?.directions
            var stepTurn = directions?.getOrNull(maneuver)
            if (directions != null) {
                // A maneuver equal to the list size is clamped to the last step for the text, time
                // and length.
                if (maneuver == directions.size)
                    stepTurn = directions.getOrNull((maneuver - 1))
                else if (directions != null) {
                    stepTurn = directions.getOrNull((maneuver))
                }
            }
            maneuverType = directions?.getOrNull(maneuver)?.type ?: ""
            getManeuverImg = view.getTransNaveIcon(maneuverType) ?: 0
            val stopOut = directions?.getOrNull(maneuver)
            if (stepTurn != null) {
                val text = stepTurn.starttext
                val length: Double = stepTurn.length ?: 0.0
                val timeMin: Double = stepTurn.time ?: 0.0
                // The time is split into whole hours and leftover minutes. For example, 135 gives
                // "2.15", and 125 gives "2.5" because there is no zero padding.
                val timeCount = (timeMin / 60).toInt()
                val time = (timeMin % 60).toInt()

                val stopPoint =
                    Point(stopOut?.point?.x!!, stopOut!!.point!!.y!!, SpatialReferences.getWgs84())

                // Branches are tried in order. The km texts are used from 1000 m up, for example
                // 2500 shows as 2.5. A step under 1000 m with a timeCount of exactly 1 ends up in
                // the minutes-only text. The last branch is only reached for a negative length.
                val meter = when {
                    ((length >= 1000) && (timeCount >= 1)) -> view.wrapper.getString(R.string.text_call_out_hr_km).format(
                        "$timeCount.$time", length / 1000
                    )
                    ((length < 1000) && (timeCount > 1)) -> view.wrapper.getString(R.string.text_call_out_hr_m).format(
                        "$timeCount.$time", length
                    )
                    ((length >= 1000) && (timeCount < 1)) -> view.wrapper.getString(R.string.text_call_out_m_km).format(
                        "$time", length / 1000
                    )
                    (length >= 0) -> view.wrapper.getString(R.string.text_call_out_m).format("$time")
                    else -> view.wrapper.getString(R.string.text_call_out_m_m).format("$time", length)
                }

                // The last flag compares against the full transit list, so a clamped maneuver
                // equal to the size is not marked last.
                val isLast = (directions!!.size - 1) == maneuver
                onClickListDirections(getManeuverImg, text, meter, stopPoint, isLast)
                onDrawSelectPointDirections(stopPoint)
            }

        } else {
            val directions = getDirections()
            val attribute: MutableList<FeaturesItemDirections?> = mutableListOf()

            // The first feature is skipped when looking up the step text
            directions?.forEachIndexed { index, featuresItemDirections ->
                if (index != 0) attribute.add(featuresItemDirections)
            }

            var directionItem = directions?.getOrNull(maneuver)
            // Because attribute drops the first feature, attribute[maneuver] is feature
            // maneuver+1. The text is therefore for the step after the selected point. The final
            // point is clamped to the last entry.
            var textItem = if (maneuver == attribute.size) {
                attribute.getOrNull((maneuver - 1))
            } else {
                attribute.getOrNull(maneuver)
            }

            maneuverType = textItem?.attribute?.maneuvertype ?: ""
            getManeuverImg = getManeuverImg(maneuverType, stopPoint, stopPointSize, maneuver)
            // The position uses the unshifted directions index, so it is the selected point
            // itself.
            val pointOut =
                Point(directionItem?.point?.x!!, directionItem!!.point!!.y!!, SpatialReferences.getWebMercator())

            val text = textItem?.attribute?.text
            val meter: String?
            val lengthItem: Double? = textItem?.attribute?.length
            // A missing length shows as empty text. Otherwise it uses km from 1000 up, for example
            // 1500 shows as 1.5.
            if (lengthItem != null) {
                meter = if (lengthItem >= 1000) {
                    view.wrapper.getString(R.string.distance_length_km).format((lengthItem) / 1000)
                } else {
                    view.wrapper.getString(R.string.distance_length_m).format(lengthItem)

                }
            } else {
                meter = ""
            }

            // The last flag is measured against the shortened list.
            val isLast = (attribute.size - 1) == maneuver
            onClickListDirections(getManeuverImg, text, meter, pointOut, isLast)
            onDrawSelectPointDirections(pointOut)
        }
    }

    override fun onDrawSelectPointDirections(point: Point) {
        view.drawSelectPointDirections(point)
    }
}
