/*
 * Handles a tap on route graphics using two identify results, one for route lines and one for
 * route points. It waits for the route-line result first, then adds a done listener to the
 * route-point identify. A hit on a route point takes precedence. Its direction, stop point, stop
 * count and mode are sent to the presenter and the listener returns. Only when no point was hit
 * does the first route line's mode select a route mode.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import java.util.concurrent.ExecutionException

internal class SingleTapRouteTask (
    private val listener : MapTouchListener,
    private val isRouteGraphic: ListenableFuture<IdentifyGraphicsOverlayResult>,
    private val isPointRouteGraphic: ListenableFuture<IdentifyGraphicsOverlayResult>
) : Runnable{
    override fun run() {
        val result = try {
            isRouteGraphic.get()
        } catch (e: ExecutionException) {
            // If the route-line identify failed, the done listener is never attached, so a hit on
            // a route point is ignored as well.
            return
        }
        val graphics = result.graphics

        val routeGraphicIterator = graphics.iterator()
        isPointRouteGraphic.addDoneListener {
            val tempResult = try {
                isPointRouteGraphic.get()
            } catch (e: ExecutionException) {
                return@addDoneListener
            }
            val tempGraphics = tempResult.graphics
            val tempGraphicsIterator = tempGraphics.iterator()
            // A route point graphic takes precedence over the route line
            if (tempGraphicsIterator.hasNext()) {
                if (tempGraphics.isNotEmpty()) {
                    val node = tempGraphicsIterator.next()
                    // Each of these three attributes must hold the text of an integer; a missing
                    // one becomes the string "null", and toInt throws NumberFormatException inside
                    // the listener.
                    val directionId =
                        node.attributes["directions"].toString().toInt()
                    val stopPointId =
                        node.attributes["stopPoint"].toString().toInt()
                    val stopPointSize =
                        node.attributes["stopPointSize"].toString().toInt()
                    val mode =
                        node.attributes["mode"].toString()
                    listener.fragment.presenter?.onSelectModeOnCallOut(
                        directionId,
                        stopPointId, stopPointSize, mode
                    )
                    // Returning here keeps a route line under the same point from also changing
                    // the mode.
                    return@addDoneListener
                }
            }
            // Only the first route line graphic is used, and only its "mode" attribute is passed
            // on, as a string.
            if (routeGraphicIterator.hasNext()) {
                if (graphics.isNotEmpty()) {
                    val node = routeGraphicIterator.next()
                    val modePosition = node.attributes["mode"].toString()
                    listener.fragment.presenter?.onSelectModeOnChengRoute(modePosition)
                }
            }
        }


    }

}
