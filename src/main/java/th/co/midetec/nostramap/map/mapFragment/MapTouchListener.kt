/*
 * Routes touch gestures on the map view to the owning MapFragment, choosing behaviour by the
 * string tag on the view found as R.id.mMap_view. Taps and long presses start asynchronous
 * graphics-overlay identify calls and attach task objects as done listeners, so identify results
 * are handled after the gesture method has returned. Both gestures first compute a flag from
 * Calculator.pixelDistance between the device location's screen point and the touch point.
 * Rotation keeps the fragment's turnAngle and currentAngle in step with the map and shows or hides
 * the compass card. Touch-down and touch-up notify the fragment.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.content.Context
import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.esri.arcgisruntime.mapping.view.LocationDisplay
import com.esri.arcgisruntime.mapping.view.MapView

import java.util.concurrent.ExecutionException

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.utils.Calculator

/**
 * Extends the default map touch handling; mLocationDisplay supplies the device position used for
 * the pixel-distance check.
 */
class MapTouchListener(
        val fragment: MapFragment,
        private val mLocationDisplay: LocationDisplay,
        context: Context,
        view: MapView
) : DefaultMapViewOnTouchListener(context, view) {

    /**
     * Handles a tap according to the map's current tag.
     * On a route or direction tag, a tap identifies the route line and the direction points.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_ROUTE"
                && fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_VIEW_FEED") {
            return true
        }
        // Float touch coordinates are truncated to whole pixels for the identify calls.
        val screenPoint = Point(e.x.toInt(), e.y.toInt())
        // Holds the device location's position while location display is started, otherwise null;
        // it is passed on to SingleTapLayerTask.
        val mapCenterGeoPoint: com.esri.arcgisruntime.geometry.Point?
        mapCenterGeoPoint = if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.isStarted) {
            fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.location?.position
        } else {
            null
        }
        // Stays false unless location display is started and has a position; otherwise it takes
        // the Boolean from Calculator.pixelDistance on the location's screen point and the tap
        // point.
        var distance = false
        if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.isStarted && mLocationDisplay.location?.position != null) {
            val locationScreenPoint = fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationToScreen(mLocationDisplay.location.position)
            distance = Calculator().pixelDistance(locationScreenPoint.x.toDouble(), locationScreenPoint.y.toDouble(), e.x.toDouble(), e.y.toDouble())
        }
        // pick a point on the map to identify the graphic on the view-on-map overlay
        if (mMapView.tag == "TAG_MARK_ON_MAP") {
            val onTouchSelectLayer: Point = Point(e.x.toInt(), e.y.toInt())
            // Tolerance 10.0, not popups only, at most one result; the result is handled later in
            // MapFragmentSingleTapPoi.
            val identifyLayerFuture: ListenableFuture<IdentifyGraphicsOverlayResult> = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(
                    fragment.viewOnMapGraphicOverlay, onTouchSelectLayer, 10.0, false, 1)
            identifyLayerFuture.addDoneListener(MapFragmentSingleTapPoi(fragment, identifyLayerFuture))
        } else if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_DEFAULT") {
            // A tap in the default state shows the search UI and drops any pending feed before
            // identifying.
            fragment.showSearch()
            //cancel view feed
            fragment.tmpFeed = null

            val identifyFuture = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(fragment.layerGraphicOverlay, screenPoint, 10.0, false, 1)
            try {
                // Identify results are only consumed when the sheet state is 5. In any other
                // state, for example 3, this tap just clears graphics and sets the state to 5, so
                // a second tap is needed to identify.
                if (fragment.mBottomSheet.sheetState == 5) {
                    // when the select operation is finished inside object that implements the Runnable interface as an anonymous class
                    try {
                        // The flag is placed in a fresh Ref.BooleanRef holder, as the task's
                        // constructor takes it.
                        identifyFuture.addDoneListener(SingleTapLayerTask(this, identifyFuture, screenPoint, e, mapCenterGeoPoint, kotlin.jvm.internal.Ref.BooleanRef().also { it.element = distance }))
                    } catch (e1: InterruptedException) {
                        e1.printStackTrace()
                    } catch (e1: ExecutionException) {
                        e1.printStackTrace()
                    }
                } else {
                    fragment.clearGraphic()
                    fragment.mBottomSheet.sheetState = 5
                    fragment.showButton()
                }
            } catch (e1: InterruptedException) {
                e1.printStackTrace()
            } catch (e1: ExecutionException) {
                e1.printStackTrace()
            }
        } else if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_SEARCH") {
            // onTouchSelectLayer point on map, when tap point touch vector on map,retrieving data from the point.
            val identifyLayerFuture = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(fragment.viewOnMapGraphicOverlay, screenPoint, 10.0, false, 1)
            // In the search state, taps identify graphics on the view-on-map overlay and
            // SingleTapMarkerTask handles the single result.
            identifyLayerFuture.addDoneListener(SingleTapMarkerTask(this, identifyLayerFuture, e, kotlin.jvm.internal.Ref.BooleanRef().also { it.element = distance }))
        } else if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_ROUTE"
                || fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_DIRECTION") {
            fragment.hideSearchPanelBtn()
            fragment.listener?.hideTopRouteLayout()
            // The route line is identified with a 5 px tolerance and the direction points with 10
            // px. Only the route future gets a done listener, and the direction-point future is
            // handed to that listener's task.
            val identifyRLayer = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(fragment.mRouteGraphicOverlay2, screenPoint, 5.0, false, 1)
            val identifyPointLayer = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(fragment.mDirectionsGraphicOverlay, screenPoint, 10.0, false, 1)
            identifyRLayer.addDoneListener(SingleTapRouteTask(this, identifyRLayer, identifyPointLayer))
            // Runs right after the identify calls start, so the tag can already be TAG_ROUTE when
            // SingleTapRouteTask runs.
            if (fragment.listener?.isViewDirectionRoute() == true) {
                // While a direction route is being viewed, the tap switches to the route tag,
                // clears selected-point graphics and hides the direction view.
                fragment.setTagMap("TAG_ROUTE")
                fragment.mSelectPointGraphicOverlay.graphics?.clear()
                fragment.listener?.hideViewDirectionRoute()
            }
        }
        // Every path consumes the tap, and super is not called, so the default single-tap handling
        // never runs.
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        // A null map or load status yields null here, so long presses are ignored until the map is
        // loaded.
        if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).map?.loadStatus?.name == "LOADED") {
            if (mMapView.tag == "TAG_MARK_ON_MAP") {
                val onTouchSelectLayer: Point = Point(e.x.toInt(), e.y.toInt())
                val identifyLayerFuture: ListenableFuture<IdentifyGraphicsOverlayResult> = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(
                        fragment.viewOnMapGraphicOverlay, onTouchSelectLayer, 10.0, false, 1)
                // In mark-on-map mode a long press identifies the view-on-map overlay, and
                // MapFragmentLongPressPoi handles the result.
                identifyLayerFuture.addDoneListener(MapFragmentLongPressPoi(fragment, identifyLayerFuture))
            } else if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_MARK_ON_MAP"
                    || fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag == "TAG_VIEW_FEED") {
                // A long press on a view tagged TAG_VIEW_FEED returns without any action.
                return
            } else {
                // Same pixel-distance flag as in a tap; it decides between the local handling
                // below and the presenter call.
                var distance = false
                if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.isStarted && mLocationDisplay.location?.position != null) {
                    val locationScreenPoint = fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationToScreen(mLocationDisplay.location.position)
                    distance = Calculator().pixelDistance(locationScreenPoint.x.toDouble(), locationScreenPoint.y.toDouble(), e.x.toDouble(), e.y.toDouble())
                }
                val screenPoint: Point = Point(e.x.toInt(), e.y.toInt())

                if (!distance) {
                    if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_DEFAULT") {
                        fragment.clearGraphic()
                        fragment.mBottomSheet.sheetState = 5
                        // The button's visibility is set against the search panel: a visible panel
                        // hides the button, and a hidden panel shows it.
                        if (fragment.requireView().findViewById<ConstraintLayout>(R.id.map_search_panel).visibility == View.VISIBLE) {
                            fragment.hideButton()
                        } else {
                            fragment.showButton()
                        }
                    } else if (fragment.requireView().findViewById<MapView>(R.id.mMap_view).tag.toString() == "TAG_SEARCH") {
                        // onTouchSelectLayer point on map, when tap point touch vector on map,retrieving data from the point.
                        val identifyLayerFuture = fragment.requireView().findViewById<MapView>(R.id.mMap_view).identifyGraphicsOverlayAsync(fragment.viewOnMapGraphicOverlay, screenPoint, 10.0, false, 1)
                        identifyLayerFuture.addDoneListener(MapFragmentLongPressGraphic(fragment, identifyLayerFuture, e, kotlin.jvm.internal.Ref.BooleanRef().also { it.element = distance }))
                        // The menu is reset right away, before the asynchronous identify result
                        // reaches MapFragmentLongPressGraphic.
                        fragment.setDefaultMapMenu()
                    }
                } else {
                    // When the flag is true, the presenter receives the device location's position
                    // rather than the pressed point, after the stack is popped and pins are
                    // cleared.
                    fragment.listener?.popUpStack()
                    fragment.clearPinGraphic()
                    fragment.presenter?.onTouch(fragment.requireView().findViewById<MapView>(R.id.mMap_view).locationDisplay.location.position, distance)
                    fragment.setDefaultMapMenu()
                }
            }
        }
    }

    override fun onDown(e: MotionEvent?): Boolean {
        // Every touch-down resets the location display symbol and reports the event as handled.
        fragment.setSymToLocationDisplay()
        return true
    }

    override fun onUp(e: MotionEvent): Boolean {
        // The stop-point check runs only for an ACTION_UP event.
        if (e.action == MotionEvent.ACTION_UP) {
            fragment.checkShowStopPoint()
        }
        return true
    }

    override fun onRotate(event: MotionEvent?, rotationAngle: Double): Boolean {
        // mapRotation in degrees is turned into a signed counter-rotation: for example, 30 gives
        // -30 and 300 gives 360 - 300 = 60.
        val angle = (fragment.requireView().findViewById<MapView>(R.id.mMap_view).mapRotation.toFloat())
        if (angle < 180) {
            fragment.turnAngle = -1 * angle
        } else {
            fragment.turnAngle = 360 - angle
        }
        // The compass animates from the previous angle to the new one, so currentAngle must be
        // read before it is overwritten.
        fragment.rotateCompassBtn(fragment.currentAngle, fragment.turnAngle)
        fragment.currentAngle = fragment.turnAngle

        //compass view
        val imb = fragment.requireView().findViewById<ImageButton>(R.id.current_location_button)
        val buttonTag = imb.tag
        // The angle is truncated first: 5.9 becomes 5 and hides the card, while 10 shows it.
        // Between 6 and 354 the card is only made visible when the button tag is not "navigate";
        // otherwise its visibility is left unchanged.
        if ((6 <= angle.toInt()) && (354 >= angle.toInt())) {
            if (buttonTag != "navigate") {
                fragment.requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibility = View.VISIBLE
            }
        } else {
            fragment.requireView().findViewById<ConstraintLayout>(R.id.card_compass).visibility = View.GONE
        }
        // The call is delegated to super so the default rotation handling still takes place.
        return super.onRotate(event, rotationAngle)
    }


}
