/*
 * Resolves a pending graphics-overlay identify for a touch event and routes the tap. If a marker
 * graphic was hit, its stored attributes go to singleTabOnGraphic. Otherwise the fragment's normal
 * single-tap handling runs with the shared location-display flag.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.view.MotionEvent
import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import th.co.midetec.nostramap.model.IdenResult
import java.util.concurrent.ExecutionException

/** ถ้าแตะโดน marker graphic ให้แสดงข้อมูลของ graphic นั้น ไม่เช่นนั้นทำ single tap ปกติ */
internal class MapFragmentLongPressGraphic(
  private val fragment: MapFragment,
  private val markerGraphic: ListenableFuture<IdentifyGraphicsOverlayResult>,
  private val event: MotionEvent,
  private val isTouchLocationDisplay: Ref.BooleanRef
) : Runnable {
  override fun run() {
    try {
      // Blocks until the identify finishes, and a failed or interrupted lookup only prints a stack
      // trace, so neither tap path runs.
      val result = markerGraphic.get()
      val graphics = result.graphics
      if (graphics.isNotEmpty()) {
        // Only the first hit graphic is used, and both attributes are read as strings.
        val detail = graphics[0].attributes["mapkey"].toString()
        val identifyResult = Gson().fromJson(
          graphics[0].attributes["detail"].toString(),
          IdenResult::class.java
        )
        fragment.singleTabOnGraphic(identifyResult, "", 1, detail)
      } else {
        // The flag is read when this runs, so a change the caller made after scheduling is seen.
        fragment.normalSingleTap(event, isTouchLocationDisplay.element)
      }
    } catch (e: InterruptedException) {
      e.printStackTrace()
    } catch (e: ExecutionException) {
      e.printStackTrace()
    }
  }
}
