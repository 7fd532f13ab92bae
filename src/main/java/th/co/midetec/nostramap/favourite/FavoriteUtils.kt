/*
 * Keeps the saved places and routes on the device in step with a cloud store. pullData waits for
 * preLoad's SSL check, then startPullData reads the counts, and on completion fetchData asks for
 * every change after the stored device sync id. It unpacks the gzip and Base64 payload and hands
 * each entry to syncPoi or syncRoute. Those methods either delete locally or download the item,
 * decode it with GSRC4 and insert it into LocalRepository. pushData, pushRouteData and deleteData
 * send local edits up and store the sync id the server returns, while isLoading, regId, deviceId
 * and the DEVICE_SYNC_ID preference tie the steps together.
 */
package th.co.midetec.nostramap.favourite

import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import midetec.project.gssecurity.GSRC4
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.RouteByteData
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.model.SyncRouteData
import th.co.midetec.nostramap.model.favourite.PulldataResponse
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.singleton.SingletonHolder

/**
 * The companion hands this constructor to SingletonHolder. The fields below carry state from one
 * call to the next, so later steps depend on values left by earlier ones.
 */
class FavoriteUtils(private val context: Context) : FavUtilsSource {


    /**
     * ProfilePreferrence and contextual objects
     */
    private val userPref = ProfilePreferrence(context)
    private val resources = AndroidResources(context)
    /**
     * Preference key under which the logged-in Profile is kept as JSON. The read default is an
     * empty string, which pushData and pushRouteData treat as no user.
     */
    private val USER_PROFILE = "user"
    /**
     * Every network subscription is added here, so disposeSync can cancel pulls, downloads and
     * pushes that are still pending.
     */
    val compositeDisposable = CompositeDisposable()
    var pendingText = ""
    /**
     * Set from the Profile by startPullData, pushData, pushRouteData and deleteData. fetchData,
     * the downloads and the GSRC4 encode and decode steps reuse it as request field and key, so
     * they must run after one of those setters.
     */
    private var regId = ""
    private var deviceId = ""

    /**
     * Gson object for json support
     */

    private var gson: Gson? = Gson()

    /**
     * Local database repository for saved poi and routes
     */

    private var localRepo: LocalRepository = LocalRepository.newInstance(context)
    /**
     * Holds numofpoi from the pull response. When all items are done, downloadData compares it
     * with localRepo.checkMaxPoi() to decide whether to confirm the sync.
     */
    private var numOfPoi = 0
    private var hasHome = false
    private var hasWork = false

    /**
     * Network services connection object for requesting data to cloud
     */

    private lateinit var services: Services

    init {
        services = Services(context)
    }

    /**
     * Stops pullData from starting a second pull. startPullData sets it; it is cleared by a pull
     * error, by the end of fetchData, by the finish of downloadData, and by the error path of a
     * download.
     */
    private var isLoading = false


    /**
     * The pull starts only after preLoad reports onSSLDone(true). When the result is false, or a
     * pull is already running, nothing happens and onSuccess is never called.
     */
    override fun pullData(onSuccess: ((PulldataResponse) -> Unit)?) {
        if (!isLoading) {
            services.preLoad(object : ServiceListener{
                override fun onSSLDone(result: Boolean) {
                    if (result){
                        startPullData { response -> onSuccess?.invoke(response) }
                    }
                }
            })
        }
    }
    /**
     * Skips the preLoad check when called directly. With no stored profile, regid is sent as an
     * empty string. The response is captured in onNext, and only onComplete goes on, so an error
     * clears isLoading and never calls onSuccess.
     */
    @SuppressLint("CheckResult")
    override fun startPullData(onSuccess: ((PulldataResponse) -> Unit)?) {
        this.isLoading = true
        this.numOfPoi = 0

        val profile = userPref.getUserPref(USER_PROFILE, "");
        val obUser = gson?.fromJson(profile, Profile::class.java)
        val devsyncid = userPref.getLong(DEVICE_SYNC_ID, 0);
        regId = obUser?.regid ?: ""
        deviceId = resources.deviceId

        val data = JSONObject()
        data.put("regid", regId)
        data.put("deviceid", deviceId)
        var pullinfo=PulldataResponse()


        // Both subscribeOn and observeOn use Schedulers.io(), so onSuccess runs on an io thread
        // rather than the main thread.
        val d0 = services.loadService(data.toString(), ServiceUrl.baseCloudUrl).pullData()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ response ->
                    pullinfo=response;
                    numOfPoi = response.numofpoi
                    hasHome = response.hashome
                    hasWork = response.haswork
                }, {
                    isLoading = false
                }, {

                    // fetchData only starts its own request, so onSuccess can fire before any
                    // downloaded item has been stored.
                    fetchData()
                    if(onSuccess!=null){
                        onSuccess(pullinfo);
                    }
                })
        compositeDisposable.add(d0)
    }








    /**
     * Re-sends the whole stored place for id through pushData, so the cloud receives the current
     * local copy under the same dataid.
     */
    override fun updateName(id: String) {

        pushData(localRepo.getPoi(id))
    }

    /**
     * Call this method when user pick a place to save
     */
    @SuppressLint("CheckResult")
    override fun pushData(myPlace: TempPlace) {

        val data = JSONObject()
        val profile = userPref.getUserPref(USER_PROFILE, "");

        // Nothing is sent without a stored profile. The body is gzipped into payload.data, and
        // format is the place type upper-cased: type home becomes HOME, which syncCompleted later
        // lower-cases again.
        if (!profile.isNullOrEmpty()) {
            val obUser = gson?.fromJson(profile, Profile::class.java)

            deviceId = resources.deviceId
            // regId must be set here, before favoriteToByteData, because that method uses it as
            // the GSRC4 key.
            regId = obUser!!.regid
            data.put("deviceid", deviceId)
            data.put("regid", regId)
            data.put("parentid", "")
            data.put("dataid", myPlace.id)
            data.put("bytedata", favoriteToByteData(myPlace))
            val typ = myPlace.type.toUpperCase();
            data.put("format", typ)
            data.put("md5", "")

            val gzipData = compressGZipText(data.toString())
            val payload = JSONObject()
            payload.put("data", gzipData)
            // On Schedulers.single() the pushes run one after another on a single thread. A
            // successful answer stores its syncid as the device sync id; optLong yields 0 when the
            // field is missing.
            val d1 = services.loadService(payload.toString(), ServiceUrl.baseCloudUrl).syncData()
                    .subscribeOn(Schedulers.single()).observeOn(Schedulers.io())
                    .subscribe({ response ->
                        val json = JSONObject(response.string())
                        val syncId = json.optLong("syncid")
                        userPref.putLong(DEVICE_SYNC_ID, syncId)
                    }, {
                        Log.d("pushData", it.message.toString(), it)
                    }, {

                    })
            compositeDisposable.add(d1)
        }

    }


    /**
     * Sends a route in the same envelope as pushData, with format fixed to JOU. On the way back,
     * downloadData routes that format to syncRoute.
     */
    @SuppressLint("CheckResult")
    override fun pushRouteData(myRoute: RouteData) {

        val data = JSONObject()
        val profile = userPref.getUserPref(USER_PROFILE, "")

        if (!profile.isNullOrEmpty()) {
            val obUser = gson?.fromJson(profile, Profile::class.java)
            deviceId = resources.deviceId
            regId = obUser!!.regid
            data.put("deviceid", deviceId)
            data.put("regid", regId)
            data.put("parentid", "")
            data.put("dataid", myRoute.id)
            data.put("bytedata", favoriteToByteStopData(myRoute))
            data.put("format", "JOU")
            data.put("md5", "")
            val gzipData = compressGZipText(data.toString())
            val payload = JSONObject()
            payload.put("data", gzipData)
            val d1 = services.loadService(payload.toString(), ServiceUrl.baseCloudUrl).syncData()
                    .subscribeOn(Schedulers.single()).observeOn(Schedulers.io())
                    .subscribe({ response ->
                        val json = JSONObject(response.string())
                        val syncId = json.optLong("syncid")
                        userPref.putLong(DEVICE_SYNC_ID, syncId)
                    }, {
                        Log.d("pushData", it.message.toString(), it)
                    }, {

                    })
            compositeDisposable.add(d1)
        }

    }

    /**
     * Encodes the place JSON with GSRC4 under regId, then puts each UTF-8 byte of the result into
     * the array as a signed number; for example, byte 0xC3 is stored as -61.
     */
    private fun favoriteToByteData(myPlace: TempPlace): JSONArray {
        val rc4Text = GSRC4.Encode(myPlace.toJson(), regId)
        val encodeBytes = rc4Text.toByteArray()
        val bytedata = JSONArray()
        for (b in encodeBytes) {
            bytedata.put(b)
        }
        return bytedata
    }

    @SuppressLint("CheckResult")
    private fun favoriteToByteStopData(myRoute: RouteData): JSONArray {
        val synceid = myRoute.getsynceid()
        val routetype = myRoute.getroutetype()
        val travelmode = myRoute.gettravelmode()
        val createDate = myRoute.createDate
        val myjourneyid = myRoute.getid()
        val istollway = myRoute.getistroll()
        val stops = myRoute.getstop()
        val rc4Text = GSRC4.Encode(RouteByteData(istollway, myjourneyid, createDate, stops, travelmode, routetype, synceid).toJson(), regId)
        val encodeBytes = rc4Text.toByteArray()
        val bytedata = JSONArray()
        for (b in encodeBytes) {
            bytedata.put(b)
        }
        return bytedata
    }

    /**
     * Sends only the ids, and the local store is not touched here. Errors are ignored, and a
     * successful answer stores the returned syncid.
     */
    @SuppressLint("CheckResult")
    override fun deleteData(placeId: String) {
        val profile = userPref.getUserPref(USER_PROFILE, "");
        val obUser = gson?.fromJson(profile, Profile::class.java)
        regId = obUser?.regid ?: ""
        deviceId = resources.deviceId

        val data = JSONObject()
        data.put("dataid", placeId)
        data.put("regid", regId)
        data.put("deviceid", deviceId)

        val d1 = services.loadService(data.toString(), ServiceUrl.baseCloudUrl).deleteData()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ response ->
                    val json = JSONObject(response.string())
                    val syncId = json.optLong("syncid")
                    userPref.putLong(DEVICE_SYNC_ID, syncId)
                }, {
                }, {

                })
        compositeDisposable.add(d1)
    }

    /**
     * Asks for changes after the stored device sync id, using the regId left by startPullData. The
     * data field carries Base64 gzip text of a JSON array of change entries. optString reads a
     * JSON null as the text null, so that case is skipped.
     */
    @SuppressLint("CheckResult")
    private fun fetchData() {
        val baseCloudUrl = ServiceUrl.baseCloudUrl;
        val data = JSONObject()
        val deviceSyncId = userPref.getLong(DEVICE_SYNC_ID, 0);
        data.put("regid", regId)
        data.put("devicesyncid", deviceSyncId)
        val d1 = services.loadService(data.toString(), baseCloudUrl).fetchData()
                .subscribeOn(Schedulers.single()).observeOn(Schedulers.io())
                .subscribe({ response ->
                    val responseJson = response?.string();
                    if (responseJson != null) {
                        val dataObj = JSONObject(responseJson).optString("data")
                        if (dataObj != "null") {
                            val decompressed = decompressGZipText(dataObj);
                            val jsonUnzipped = JSONArray(decompressed)

                            downloadData(jsonUnzipped)
                        }
                    }
                }, {
                    // isLoading is cleared whether fetchData ends in error or completes, while
                    // downloadData clears it again once its items finish.
                    isLoading = false
                }, {
                    isLoading = false
                })
        compositeDisposable.add(d1)
    }
    private fun downloadData(dataArr: JSONArray) {

        // The items download on other threads. Once all have answered, the sync id moves to the
        // highest one below the first that failed, so the next fetch asks for that one again.
        val syncedIDs = ArrayList<Long>()
        var failedSynID = Long.MAX_VALUE
        // Set to one more than the item count. The extra share is released by the final onItemDone
        // after the loop, so the finish step cannot run while items are still being started, and
        // an empty array finishes at once.
        var pending = dataArr.length() + 1
        fun onItemDone() = synchronized(syncedIDs) {
            if (--pending > 0) return
            // For example, synced ids 5, 6 and 8 with a failure at 7 give 6. With no failure the
            // maximum, 8, is kept. If nothing below the failure synced the result is 0 and the
            // preference stays as it was.
            val curSynID = syncedIDs.filter { it < failedSynID }.maxOrNull() ?: 0L
            if (curSynID > 0) userPref.putLong(DEVICE_SYNC_ID, curSynID)
            isLoading = false
            // The sync is confirmed to the server only when the local POI count equals numofpoi
            // from the pull.
            if (localRepo.checkMaxPoi() == numOfPoi) {
                updateCurrentSync()
                flushDeleteData()
            }
        }

        for (i in 0 until dataArr.length()) {
            val json = dataArr.optJSONObject(i)
            val format = json.optString("format")
            val mOnSyncListener= object: OnSyncListener{
                override fun onSyncDone(syncId: Long) {
                    synchronized(syncedIDs) {
                        // A negative syncId marks a failed item. In that case the entry's own
                        // syncid becomes a failure point, and the lowest failure wins.
                        if (syncId < 0) failedSynID = minOf(failedSynID, json.optLong("syncid")) else syncedIDs.add(syncId)
                    }
                    onItemDone()
                }
            };

            if (format.equals("poi", true)) {
                syncPoi(json, mOnSyncListener)
            } else if (format.equals("jou", true)) {
                syncRoute(json, mOnSyncListener)
            } else if (format.equals("home", true)) {
                syncPoi(json, mOnSyncListener)
            }else if (format.equals("work", true)) {
                syncPoi(json, mOnSyncListener)
            } else {
                // An unknown format counts as synced under its own syncid, so it never holds back
                // the stored id.
                mOnSyncListener.onSyncDone(json.optLong("syncid"))
            }
        }
        onItemDone()
    }


    /**
     * Status d means the route is removed locally and counted as synced without a download.
     * Otherwise dataref is downloaded, and an error or an empty body reports -1, so downloadData
     * treats the entry as failed.
     */
    @SuppressLint("CheckResult")
    private fun syncRoute(data: JSONObject, syncListener: OnSyncListener) {
        var syncId = data.optLong("syncid")
        val status = data.optString("status")
        val dataID = data.optString("dataid")
        if (status == "d") {
            localRepo.deleteRoute(dataID)
            syncListener.onSyncDone(syncId)
        } else {

            var encodedByte = "";
            val dataref = data.optString("dataref")
            val downloadData = JSONObject()
            downloadData.put("dataref", dataref)
            downloadData.put("regid", regId)

            val d1 = services.loadService(downloadData.toString(), ServiceUrl.baseCloudUrl).downloadData()
                    .subscribeOn(Schedulers.single()).observeOn(Schedulers.io())
                    .subscribe({ byteArr ->
                        encodedByte = String(byteArr);
                    }, {
                        // The error path reports -1 and also clears isLoading.
                        syncId = -1L;
                        syncListener.onSyncDone(syncId)
                        isLoading = false
                    }, {
                        if (encodedByte.isNotEmpty()) {
                            val format = data.optString("format")
                            // syncRouteCompleted catches its own exceptions, so an undecodable
                            // payload still reports the entry's syncid as synced.
                            syncRouteCompleted(encodedByte, format)
                            syncListener.onSyncDone(syncId)
                        } else {
                            syncId = -1L;
                            syncListener.onSyncDone(syncId)
                        }
                    })
            compositeDisposable.add(d1)
        }

    }

    /**
     * Follows the same flow as syncRoute but for places, and is also used for the home and work
     * formats.
     */
    @SuppressLint("CheckResult")
    private fun syncPoi(data: JSONObject, syncListener: OnSyncListener) {
        var syncId = data.optLong("syncid")
        val status = data.optString("status")
        val dataID = data.optString("dataid")
        if (status == "d") {
            localRepo.deletePoi(dataID)
            syncListener.onSyncDone(syncId)
        } else {

            var encodedByte = "";
            val dataref = data.optString("dataref")
            val downloadData = JSONObject()
            downloadData.put("dataref", dataref)
            downloadData.put("regid", regId)

            val d1 = services.loadService(downloadData.toString(), ServiceUrl.baseCloudUrl).downloadData()
                    .subscribeOn(Schedulers.single()).observeOn(Schedulers.io())
                    .subscribe({ byteArr ->
                        encodedByte = String(byteArr);
                    }, {
                        syncId = -1L;
                        syncListener.onSyncDone(syncId)
                        isLoading = false
                    }, {
                        // An empty body counts as a failure, even though the request completed.
                        if (!encodedByte.isNullOrEmpty()) {
                            val format = data.optString("format")
                            syncCompleted(encodedByte, format)
                            syncListener.onSyncDone(syncId)
                        } else {
                            syncId = -1L;
                            syncListener.onSyncDone(syncId)
                        }
                    })
            compositeDisposable.add(d1)
        }
    }

    /**
     * Decodes with GSRC4 under regId and passes the text through JSONObject, so only valid JSON
     * reaches Gson. The route is stamped with the device sync id read now, converted to Int, not
     * the entry's own id. Any exception leaves the local store unchanged.
     */
    private fun syncRouteCompleted(encodedByte: String, type: String) {

        try {
            val jsonStr = GSRC4.Decode(encodedByte, regId)
            val userObj = JSONObject(jsonStr)
            val userObjStr = userObj.toString()
            val myRoute = gson?.fromJson(userObjStr, SyncRouteData::class.java)
            Log.i("fetch", userObjStr)
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
            val cal = Calendar.getInstance()
            val date = cal.time
            val formatDate = sdf.format(date)
            val syncID = userPref.getLong(DEVICE_SYNC_ID, 0);
            this.isLoading = false

            if (myRoute != null) {
                myRoute.syncid = syncID.toInt()
                // A missing createdate is filled with the current time in MM/dd/yyyy HH:mm:ss,
                // formatted in the default locale.
                if (myRoute.createdate.isNullOrEmpty())
                    myRoute.createdate = formatDate
                val stop = RealmList<RouteStop>()
                myRoute.stops?.let {
                    stop.addAll(it)
                }
                // Null fields fall back to an empty string, 0 or false before the RouteData is
                // stored.
                val map = RouteData(myRoute.myjourneyid
                        ?: "", stop, myRoute.routetype
                        ?: "", myRoute.travelmode
                        ?: 0, myRoute.syncid
                        ?: 0, myRoute.createdate
                        ?: "", myRoute.istollway ?: false)
                localRepo.insertRoute(map)
            }
        }
        catch (ex:Exception){

        }
    }

    /**
     * Handles places the same way syncRouteCompleted handles routes. type is the entry's format
     * lower-cased, so HOME is stored as home, matching what pushData upper-cased.
     */
    private fun syncCompleted(encodedByte: String, type: String) {

        try {
            val jsonStr = GSRC4.Decode(encodedByte, regId)
            val userObj = JSONObject(jsonStr)
            val userObjStr = userObj.toString()
            val myPlace = gson?.fromJson(userObjStr, TempPlace::class.java)
            val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
            val cal = Calendar.getInstance()
            val date = cal.time
            val formatDate = sdf.format(date)
            val syncID = userPref.getLong(DEVICE_SYNC_ID, 0);
            this.isLoading = false

            if (myPlace != null) {

                myPlace.syncID = syncID

                // Empty modify and create dates both get the current formatted time, so a new
                // place ends up with equal values.
                if (myPlace.modifydate.isEmpty())
                    myPlace.modifydate = formatDate

                if (myPlace.createdate.isEmpty())
                    myPlace.createdate = formatDate

                myPlace.type = type.toLowerCase();

                localRepo.insert(myPlace)

            }
        }
        catch (ex:Exception){

        }
    }

    /**
     * Reports the device's current sync id to the V5 cloud url, using the deviceId from the last
     * pull or push. A successful response is ignored and failures are only logged.
     */
    @SuppressLint("CheckResult")
    private fun updateCurrentSync() {
        val baseCloudUrl = ServiceUrl.baseCloudUrlV5;
        val updateData = JSONObject()
        val syncid = userPref.getLong(DEVICE_SYNC_ID, 0);
        updateData.put("regid", regId)
        updateData.put("deviceid", deviceId)
        updateData.put("syncid", syncid)
        val d1 = services.loadService(updateData.toString(), baseCloudUrl).updateCurrentSync()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ response -> }, {
                    Log.d("updateCurrentSync", it.message, it)
                })
        compositeDisposable.add(d1)
    }

    /**
     * Runs after updateCurrentSync when the counts match. It sends only regId, and apart from
     * logging errors the result is ignored.
     */
    @SuppressLint("CheckResult")
    private fun flushDeleteData() {
        val baseCloudUrl = ServiceUrl.baseCloudUrl;
        val updateData = JSONObject()
        updateData.put("regid", regId)

        val d1 = services.loadService(updateData.toString(), baseCloudUrl).flushDeleteData()
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe({ response -> }, {
                    Log.d("flushData", it.message, it)
                })
        compositeDisposable.add(d1)
    }

    /**
     * clear disposes every tracked request but leaves the container usable for later calls, unlike
     * dispose.
     */
    override fun disposeSync() {
        compositeDisposable.clear()
    }

    companion object : SingletonHolder<FavoriteUtils, Context>(::FavoriteUtils) {
        /**
         * Preference key for the last sync id. Reads default to 0, which means no id is stored.
         */
        val DEVICE_SYNC_ID = "devicesyncid"
    }

    /**
     * Writes the text as UTF-8 through a buffered writer. use closes the GZIP stream, which writes
     * its trailer before the bytes are read.
     */
    @Throws(IOException::class)
    private fun gzip(content: String): ByteArray {
        val bos = ByteArrayOutputStream()
        GZIPOutputStream(bos).bufferedWriter().use { it.write(content) }
        return bos.toByteArray()
    }

    /**
     * gzip must be closed before bos is read, or the output lacks its trailer. NO_WRAP keeps the
     * Base64 free of line breaks, so the whole body fits in one JSON string value.
     */
    private fun compressGZipText(text: String): String {
        val bos = ByteArrayOutputStream(text.length)
        val gzip = GZIPOutputStream(bos)
        gzip.write(text.toByteArray())
        gzip.close()
        val compressed = bos.toByteArray()
        bos.close()
        return Base64.encodeToString(compressed, Base64.NO_WRAP)
    }

    /**
     * Reads the whole decompressed stream as UTF-8 text and closes it.
     */
    @Throws(IOException::class)
    private fun ungzip(content: ByteArray): String =
            GZIPInputStream(content.inputStream()).bufferedReader().use { it.readText() }

    /**
     * Returns an empty string when the gzip data cannot be read as an IOException. A Base64
     * decoding error is not caught here, so it reaches the fetchData subscriber.
     */
    private fun decompressGZipText(zipText: String): String {
        var result = ""
        try {
            val compressed = Base64.decode(zipText, Base64.DEFAULT)
            val byteInputStream = ByteArrayInputStream(compressed)
            result = ungzip(compressed);
        } catch (e: IOException) {

        }
        return result
    }


}
