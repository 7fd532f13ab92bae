/*
 * Resolves a pending identify on the POI overlay. For the first hit graphic, it parses the JSON
 * 'detail' into an IdenResult, replaces the current pin and shows the detail through the listener.
 * It then pins and pans to the WGS84 point and makes the touch pin overlay visible.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.concurrent.ListenableFuture
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult
import com.google.gson.Gson
import th.co.midetec.nostramap.model.IdenResult
import java.util.concurrent.ExecutionException

/** แสดงรายละเอียด POI ที่ identify ได้ ปักหมุด เลื่อนแผนที่ และแสดง pin overlay */
internal class MapFragmentSingleTapPoi(
  private val fragment: MapFragment,
  private val viewOnMapIden: ListenableFuture<IdentifyGraphicsOverlayResult>
) : Runnable {
  override fun run() {
    // A failed identify returns before any change to the map or UI.
    val result = try {
      viewOnMapIden.get()
    } catch (e: ExecutionException) {
      return
    }
    val graphics = result.graphics
    if (!graphics.isNullOrEmpty()) {
      val identifyResult = Gson().fromJson(
        graphics[0].attributes["detail"].toString(),
        IdenResult::class.java
      )
      fragment.clearPinGraphic()
      fragment.listener?.showLocationDetailFromClickPoi(identifyResult)
      val scale = fragment.viewModel.levelOfDetail.value?.get(17)?.scale
      fragment.presenter?.createPinAndPanToLocation(
        Point(identifyResult.lon, identifyResult.lat, SpatialReferences.getWgs84()),
        scale
      )
      // This runs only after a hit, so a miss leaves the overlay's visibility as it was.
      fragment.pinOnTouchGraphicOverlay.isVisible = true
    }
  }
}
