/*
 * Fetches group and layer configuration from the V5 map service and arranges the layers under
 * their groups. loadGroupInfo sorts the groups by menuOrder and only then calls loadLayerInfo, so
 * the layer request starts after the groups arrive and reuses their order. Both requests run on
 * the io scheduler and deliver on the main thread, and failures are only logged.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Base64
import kotlin.text.Charsets
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.specialContent.GroupInfo

class SystemConfigUtils(private val context: Context, private val service: Services) {
    fun loadGroupInfo() {
        service.loadService("{}", ServiceUrl.mapServiceUrlV5).groupInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // sortedBy is stable, so groups with equal menuOrder keep their response order.
                loadLayerInfo(it.sortedBy { gInfo -> gInfo.menuOrder })
            }, {
                Log.i("response ginfo", it.message.toString())

            }, { })
    }

    private fun loadLayerInfo(gInfo: List<GroupInfo>) {
        service.loadService("{}", ServiceUrl.mapServiceUrlV5).layerInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val mapLayerInfo = it.sortedBy { lInfo -> lInfo.menuOrder }
                val layerInfo = ArrayList<List<LayerInfo>>()

                // Keeps each group's layers in menu order, minus any whose mapName is "traffic" in
                // any letter case. A group left with no layers gets no entry, so for groups A and
                // B where only B has such a layer, the result holds one list. mapName must be
                // non-null here, because !! throws otherwise.
                gInfo.forEach { gInfo ->
                    val listLInfo = mapLayerInfo.filter { lInfo -> lInfo.lyrGroupId == gInfo.layerGroupId }.filter { lInfo -> lInfo.mapName!!.toLowerCase() != "traffic" }
                    if (listLInfo.isNotEmpty()) {
                        layerInfo.add(listLInfo)
                    }
                }
            }, {
                Log.i("response lyrinfo", it.message.toString())

            })
    }

    // Logs the Base64 SHA hash of each signing certificate of this app
    fun generateSSHKey(context: Context) {
        try {
            val info: PackageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES)
            for (signature in info.signatures) {
                // The "SHA" algorithm name resolves to SHA-1 in the standard Java providers.
                val md: MessageDigest = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val time = String(Base64.getEncoder().encode(md.digest()), Charsets.UTF_8)
                Log.e("AppLog", "key:$time=")
            }
        } catch (e: Exception) {
            Log.e("AppLog", "error:", e)
        }
    }
}
