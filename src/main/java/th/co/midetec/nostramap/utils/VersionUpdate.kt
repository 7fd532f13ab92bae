package th.co.midetec.nostramap.utils

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import th.co.midetec.nostramap.model.UpdateData
import th.co.midetec.nostramap.model.UpdateMode
import th.co.midetec.nostramap.systemConfig.SystemConfigItem

/**
 * Compares the installed version with the latest Android version of the last stored system
 * config ("latestver_android"), part by part: the first part that is behind names the update.
 * Like the store check that it stands for, it answers later, on the main thread.
 */
object VersionUpdate {
    fun checkAppVersion(activity: Activity, listener: (UpdateData) -> Unit) {
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        val stored = activity.getSharedPreferences("systemConfig", MODE_PRIVATE).getString("latestver_android", "")
        val latest = Gson().fromJson(stored, SystemConfigItem::class.java)?.value ?: ""
        val installedParts = installed.split(".").map { it.toIntOrNull() ?: 0 }
        val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
        var mode: UpdateMode? = null
        for ((index, part) in UpdateMode.values().withIndex()) {
            val have = installedParts.getOrElse(index) { 0 }
            val want = latestParts.getOrElse(index) { 0 }
            if (have != want) {
                if (have < want) mode = part
                break
            }
        }
        Handler(Looper.getMainLooper()).post { listener(UpdateData(mode, latest)) }
    }
}
