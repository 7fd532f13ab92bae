/*
 * Keeps one bright-screen wake lock in a single field: wakeLock takes it, and unLock releases it
 * and clears the window's keep-screen-on flag.
 */
package th.co.midetec.nostramap.utils

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.view.WindowManager

/**
 * Keeps the device awake during navigation, with one process-wide wake lock.
 */
object WindowUtils {
    private var wakeLock: PowerManager.WakeLock? = null

    @Suppress("DEPRECATION")
    fun wakeLock(activity: Activity?) {
        // A lock that is already held is kept, so repeated calls do not stack acquisitions.
        if (activity == null || wakeLock?.isHeld == true) return
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "map:navigation").apply { acquire() }
    }

    fun unLock(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
