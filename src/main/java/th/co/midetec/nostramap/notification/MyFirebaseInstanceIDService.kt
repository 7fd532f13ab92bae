/*
 * Takes each refreshed Firebase messaging token, lets the base class handle it first, then logs it
 * under the tag mToken.
 */
package th.co.midetec.nostramap.notification

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        sendToken(token)
    }

    private fun sendToken(token: String) {
        Log.i("mToken", "token: $token")
    }
}
