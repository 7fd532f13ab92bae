/*
 * Buffers analytics events in preferences and uploads them in batches. sendLog appends each event
 * to a stored JSON array. Once the array holds 10 or more, sendLog reads the events back and waits
 * on the FuseLocationSource stream to add a position to the device info. When that stream
 * completes, it posts the batch through Services after preLoad reports success. A completed upload
 * clears the whole event store, while a failed location stream or SSL check leaves the events for
 * a later call to retry.
 */
package th.co.midetec.nostramap.log

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class AnalyticsApplication(private val context: Context) {

    private val compositeDisposable = CompositeDisposable()
    private val analyticsPref = AnalyticsPref(context)

    fun sendLog(log: Logs) {
        // Disposes any upload subscription still running from an earlier call before this one
        // starts.
        clearComposite()
        analyticsPref.putString(
            AnalyticsPref.EVENT_PREF,
            AnalyticsPref.EVENT_LOG,
            (log.toJson())
        )
        if (checkLogCount()) {
            val json = analyticsPref.getString(AnalyticsPref.EVENT_PREF, AnalyticsPref.EVENT_LOG)
            // The TypeToken keeps the generic element type Gson needs to build a list of Logs.
            val type = object : TypeToken<List<Logs>>() {}.type
            val logs = Gson().fromJson<MutableList<Logs>>(json, type)

            val request = LogRequest()
            val androidResources = AndroidResources(context)
            val info = androidResources.getDevideInfo()
            val locationSource = FuseLocationSource.newInstance(context)
            locationSource.startLocation()
            var mLocation: Location? = null

             locationSource.observableLocation
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .doOnNext { location ->
                        android.util.Log.d("location", "mess: ${location.latitude}")
                        // Keeps the latest fix, which is only read once the stream completes.
                        mLocation = location
                        locationSource.gotLocationService()
                    }.doOnError { throwable ->
                        android.util.Log.d("location", "mess: ${throwable.message}")
                    }.doOnComplete {
                        // Runs only when the location stream completes; with no fix the
                        // coordinates fall back to 0.0 and the accuracy to an empty string.
                        info.lat = mLocation?.latitude ?: 0.0
                        info.lon = mLocation?.longitude ?: 0.0
                        info.errdistance = mLocation?.accuracy?.toString() ?: ""
                        request.log.info = info
                        request.log.logs = logs
                        logService(request)
                    }.subscribe({}, {})

        }
    }


    private fun logService(request: LogRequest) {
        val services = Services.getInstance(context)
        services.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {
                if (result) {
                    services.loadService(request.toJson(), ServiceUrl.getBaseInfoUrlV5())
                        .analyticsLog()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .doOnError {
                            android.util.Log.d("analyticsLog", it.message.toString())
                        }.doOnComplete {
                            // Clears every key in the event file, including events appended after
                            // the batch was read.
                            analyticsPref.clearValue(AnalyticsPref.EVENT_PREF)
                        }.subscribe({}, {}).addTo(compositeDisposable)
                }
            }
        })

    }



    private fun clearComposite() {
        compositeDisposable.clear()
    }

    private fun checkLogCount(): Boolean {
        val analyticsPref = AnalyticsPref(context)
        val pref = analyticsPref.getString(AnalyticsPref.EVENT_PREF, AnalyticsPref.EVENT_LOG)

        val jsonArray = JSONArray(pref)
        // For example, nine stored events plus the one just appended give length 10, which
        // triggers an upload.
        return jsonArray.length() >= 10
    }


}
