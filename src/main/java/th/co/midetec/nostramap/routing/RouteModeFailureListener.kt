/*
 * When the location settings check fails, the two share-link route actions still proceed through
 * successCallback, and every other action stops here.
 */
package th.co.midetec.nostramap.routing

import com.google.android.gms.tasks.OnFailureListener
import th.co.midetec.nostramap.shareLink.ActionShareLink

internal class RouteModeFailureListener(private val successCallback: () -> Unit) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        when (ActionShareLink.getAction()) {
            "ACTION_ROTE_ID", "ACTION_ROTE_LOCATION" -> successCallback.invoke()
        }
    }
}
