/*
 * Reveals the layer menu layout on the main thread after a short pause.
 */
package th.co.midetec.nostramap.map.mapFragment

import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.visibleView

internal suspend fun MapFragment.expandMenuAfterDelay() {
    withContext(Dispatchers.Main) {
        delay(135L)
        // Throws if the fragment no longer has a view once the delay ends.
        view!!.findViewById<ConstraintLayout>(R.id.new_layer_menu_layout).visibleView()
    }
}
