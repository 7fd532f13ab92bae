/*
 * Handles a single tap on the layer graphics overlay once its identify result is ready. If a layer
 * graphic was hit, the JSON in its "detail" attribute is parsed as a LayerResponse. A count above
 * 1 zooms the map in on the graphic; otherwise the presenter gets the response, table name and map
 * key. If nothing was hit, a second identify runs on the POI overlay at the same screen point
 * while a pin is shown. When that identify finishes, the pin is cleared and either the POI details
 * open or the tap is treated as a long touch.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.graphics.Point
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.esri.arcgisruntime.mapping.view.MapView
import com.google.gson.Gson
import java.util.concurrent.ExecutionException

import kotlin.jvm.internal.Ref

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.specialContent.layer.LayerResponse

internal class SingleTapLayerTask(
    private val listener: MapTouchListener,
    private val isLayerGraphic: ListenableFuture<IdentifyGraphicsOverlayResult>,
    private val screenPoint: Point,
    private val e: MotionEvent,
    private val currentPosition: com.esri.arcgisruntime.geometry.Point?,
    private val isTouchLocationDisplay: Ref.BooleanRef
    ) : Runnable{
    override fun run() {
        // get() waits for the layer identify to finish; if it failed, the tap is dropped and
        // nothing else happens.
        val result = try {
            isLayerGraphic.get()
        } catch (e: ExecutionException) {
            return
        }
        val graphics = result.graphics
        if (graphics.isNotEmpty()) {
            val gson = Gson()
            val resp = gson.fromJson(graphics[0].attributes["detail"].toString(), LayerResponse::class.java)
            // For example, a count of 3 zooms to level 18 on the first graphic's geometry, while a
            // count of 1 opens that graphic through the presenter.
            if (resp.count > 1) {
                listener.fragment.zoomMapLevel18(graphics[0].geometry)
            } else {
                val mapKey = graphics[0].attributes["mapkey"].toString()
                listener.fragment.presenter?.tapOnFeedGraphic(
                    resp,
                    graphics[0].attributes["lyrtblName"].toString(),
                    mapKey
                )
            }
        } else {
            // Nothing on the layer overlay: look for a POI graphic at the same point
            val isPoi = listener.fragment.view!!.findViewById<MapView>(R.id.mMap_view)
                .identifyGraphicsOverlayAsync(
                    listener.fragment.poiGraphicOverlay,
                    screenPoint, 10.0,
                    false, 1
                )
            // The POI identify above uses a 10-pixel tolerance, does not limit results to popups,
            // and returns at most one graphic; the pin stays up only until its done listener calls
            // clearGraphic.
            listener.fragment.showPinOnTouchGraphic()
            isPoi.addDoneListener {
                listener.fragment.clearGraphic()
                // The menu view's tag records whether the menu is expanded, so the menu is
                // expanded again here after a POI tap.
                if (listener.fragment.view!!.findViewById<ConstraintLayout>(R.id.constraint_map_menu).tag == "MENU_EXPANDED") {
                    listener.fragment.expandMenu()
                }
                // A failed POI identify returns after the pin is cleared and the menu restored, so
                // the map shows no pin and no bottom sheet changes.
                val poiResult: IdentifyGraphicsOverlayResult = try {
                    isPoi.get()
                } catch (e: ExecutionException) {
                    return@addDoneListener
                }
                val poiGraphics = poiResult.graphics
                if (poiGraphics.isNotEmpty()) {
                    val mapKey = poiGraphics[0].attributes["mapkey"].toString()
                    val gson = Gson()
                    // POI detail JSON is stored as a TempPlace and converted, unlike marker
                    // graphics, whose detail is already an IdenResult; the graphic's "id" and mode
                    // 3 go with it.
                    val result: IdenResult = gson.fromJson(
                        poiGraphics[0].attributes["detail"].toString(),
                        TempPlace::class.java).toIdenResult()
                    val id = poiGraphics[0].attributes["id"].toString()
                    listener.fragment.singleTabOnGraphic(result, id, 3, mapKey)
                } else {
                    // With no POI, the sheet is set to state 4 and reset, then the presenter gets
                    // the map location of the original touch. isTouchLocationDisplay is read only
                    // now, so it holds whatever value it has when the identify finishes.
                    listener.fragment.mBottomSheet.setSheetState(4)
                    listener.fragment.initBottomSheet()
                    listener.fragment.presenter?.onLongTouch(
                        listener.fragment.screenToLocation(e.x, e.y),
                        currentPosition, isTouchLocationDisplay.element
                    )
                }
            }
        }
    }

}
