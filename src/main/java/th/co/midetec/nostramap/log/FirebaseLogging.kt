/*
 * Forwards an event name and its parameter bundle to the FirebaseAnalytics instance for the given
 * context.
 */
package th.co.midetec.nostramap.log

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseLogging {


    companion object {

        fun logActivity(context: Context, logFunction: String, bundle: Bundle) {
            val firebaseInstance = FirebaseAnalytics.getInstance(context)
            firebaseInstance.logEvent(logFunction, bundle)
        }
    }
}
