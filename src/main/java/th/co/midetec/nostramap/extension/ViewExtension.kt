package th.co.midetec.nostramap.extension

import android.os.SystemClock
import android.view.View

fun View.goneView() {
    visibility = View.GONE
}

fun View.visibleView() {
    visibility = View.VISIBLE
}

fun View.invisibleView() {
    visibility = View.INVISIBLE
}

@JvmName("goneViewOf")
fun goneView(view: View) = view.goneView()

@JvmName("visibleViewOf")
fun visibleView(view: View) = view.visibleView()

fun View.visible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

@JvmName("visibleOf")
fun visible(view: View, isVisible: Boolean) = view.visible(isVisible)

/**
 * A click listener that lets one click through and drops the clicks that follow it within half a
 * second, so a double tap acts once.
 */
fun View.onSingleClick(action: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= 500) {
            lastClickTime = now
            action()
        }
    }
}
