/*
 * Turns each incoming Firebase message into a system notification that opens EntryActivity.
 * onMessageReceived takes the title and body from the notification payload and a numeric ancId
 * from the data map. sendNotification then builds the intent, creates the channel on Android O and
 * later, and posts the notification.
 */
package th.co.midetec.nostramap.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.entry.EntryActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val message = remoteMessage.notification?.body ?: ""
        val title = remoteMessage.notification?.title ?: ""
        var extln = 0
        if (remoteMessage.data.isNotEmpty()) {
            // A missing key gives null, and toString turns that into the text "null", which then
            // fails parsing.
            val json = remoteMessage.data["ancId"].toString()
            // A missing or non-numeric ancId falls back to 0
            extln = json.toIntOrNull() ?: 0
            Log.i("ancID", "$json _$extln")
        }
        sendNotification(title, message, extln)
    }

    private fun sendNotification(title: String, body: String,ext:Int) {
        val intent = Intent(this, EntryActivity::class.java)

        // Only a positive id is attached, and the unique action keeps each such intent distinct so
        // that FLAG_UPDATE_CURRENT does not overwrite an earlier notification's extras.
        if (ext>0) {
            intent.putExtra("id",ext)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.action = System.currentTimeMillis().toString()
        }

        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = "default"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.pin)
            .setColor(ContextCompat.getColor(this, R.color.yellow))
            .setAutoCancel(true)
            .setSound(defaultSoundUri)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and creating an existing channel id again keeps its
        // current settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "th.co.midetec.nostramap.notification.MyFirebaseMessagingService", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The ext value is also the notification id, so messages with the same ancId, or all those
        // with 0, replace each other instead of stacking.
        notificationManager.notify(ext, notificationBuilder.build())
    }
}
