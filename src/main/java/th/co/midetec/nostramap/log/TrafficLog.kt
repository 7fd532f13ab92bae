/*
 * Uploads traffic probe data. sendLog writes the probe's JSON into the "traffic_preference" store,
 * reads it back as a list of ProbeData, wraps that list in an UpdateRequest with the device id,
 * and posts it to the probe URL. The call runs on the IO scheduler, so sendLog returns without
 * waiting for the upload. The companion builds instances through SingletonHolder from a Context.
 */
package th.co.midetec.nostramap.log

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.UpdateRequest
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.singleton.SingletonHolder

class TrafficLog(private val context: Context) {

    /**
     * Keeps the subscription of every upload started by sendLog on this object.
     */
    private val compositeDisposable = CompositeDisposable()
    private val analyticsPref = AnalyticsPref(context)

    fun sendLog(loc: ProbeData) {
        val probeDataText = loc.toJson()
        analyticsPref.putString("traffic_preference", "traffic_log", probeDataText)
        val traffiicString = analyticsPref.getString("traffic_preference", "traffic_log")
        val probe: List<ProbeData> = Gson().fromJson<List<ProbeData>>(traffiicString, object : TypeToken<List<ProbeData>>() {}.type)
        val resources = AndroidResources(context)
        val deviceID = resources.getDeviceId()
        // The request carries at most the first 15 characters of the device id
        val request = UpdateRequest(deviceID.substring(0, Math.min(deviceID.length, 15)), 5, probe)
        val services = Services.getInstance(context).logService(request.toJson(), ServiceUrl.getPROBE())
        // Both subscribing and observing use Schedulers.io(), so the error log and the clearing of
        // the preference also run off the main thread.
        services.trafficLog()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError { logError ->
                    Log.d("trafficlog",logError.message?: "")
                }
                .doFinally {
                    // The stored log is dropped whether or not the upload succeeded
                    analyticsPref.clearValue("traffic_preference")
                }
                .subscribe(
                        {},
                        {}
                )
                .addTo(compositeDisposable)
    }

    companion object : SingletonHolder<TrafficLog, Context>(::TrafficLog) {

    }
}
