package th.co.midetec.nostramap.map.mapFragment

import android.view.MotionEvent
import android.view.View

/** คืน `true` เพื่อกิน touch event ทั้งหมด */
internal object MapFragmentDisableTouch : View.OnTouchListener {
  /**
   * Returning true marks the event consumed, so the view's own handling never runs.
   */
  override fun onTouch(v: View?, event: MotionEvent?) = true
}
