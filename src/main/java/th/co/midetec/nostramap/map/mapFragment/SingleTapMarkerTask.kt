/*
 * Handles a single tap on the marker overlay. It waits for the marker identify and parses the
 * first graphic's "detail" JSON directly as an IdenResult. That result is shown with an empty id
 * and mode 1. If no marker was hit, the tap goes on as an ordinary single tap on the map.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.view.MotionEvent

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.google.gson.Gson

import java.util.concurrent.ExecutionException

import kotlin.jvm.internal.Ref

import th.co.midetec.nostramap.model.IdenResult

internal class SingleTapMarkerTask(
    private val listener : MapTouchListener,
    private val isMarkerGraphic: ListenableFuture<IdentifyGraphicsOverlayResult>,
    private val e : MotionEvent,
    private val isTouchLocationDisplay: Ref.BooleanRef
    ) : Runnable{
    override fun run() {
        try {
            // get() waits for the identify result, so the run waits until the identify is done.
            val result = isMarkerGraphic.get()
            val graphics = result.graphics
            if (graphics.isNotEmpty()) {
                val mapKey = graphics[0].attributes["mapkey"].toString()
                val gson = Gson()
                val result = gson.fromJson(graphics[0].attributes["detail"].toString(), IdenResult::class.java)
                // The bottom sheet is initialised before the graphic's details are handed to it.
                listener.fragment.initBottomSheet()
                listener.fragment.singleTabOnGraphic(result, "", 1, mapKey)
            } else {
                listener.fragment.normalSingleTap(e, isTouchLocationDisplay.element)
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }

}
