/*
 * Wraps the Play Services fused location client so callers can check device location settings,
 * start and stop one-second high-accuracy updates, and receive each fix through an RxJava
 * PublishSubject. startLocation registers locationCallBack, which stores the latest fix in
 * mLocation and pushes it to publisher. It also registers a GPS status listener that reads
 * mLocation to set the mIsGPSFix flag. stopLocation undoes both registrations. gotLocationService
 * completes the stream for good, so it should come after the last needed fix.
 */
package th.co.midetec.nostramap.model.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.Location
import android.location.LocationManager
import android.os.Build

import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class FuseLocationSource private constructor(private val context: Context) : LocationSource {

    companion object {
        /**
         * Lives in the companion, so every instance reads and writes the same flag. It keeps its
         * last value after stopLocation.
         */
        private var mIsGPSFix: Boolean = false

        @Volatile
        private var INSTANCE: FuseLocationSource? = null
        /**
         * Builds a new instance on each call. Instances share only mIsGPSFix.
         */
        fun newInstance(context: Context): FuseLocationSource = FuseLocationSource(context)
    }

    /**
     * The newest fix from locationCallBack, and the status listeners measure its age against the
     * current time. It stays null until the first result arrives.
     */
    private var mLocation: Location? = null

    /**
     * Kept so the same GnssStatus callback can be unregistered later.
     */
    private var gnssStatusCallback: GnssStatus.Callback? = null

    /**
     * Created once so removeGpsStatusListener gets the very object that was added.
     */
    private val gpsListener = GPSListener()

    /**
     * Resolved during construction, because the provider initializer below reads it.
     */
    private val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Reports the shared fix flag, which is set only by the status listeners while updates run.
     */
    fun GPSFix(): Boolean {
        return mIsGPSFix
    }

    /**
     * Uses the application context, so the client does not keep an Activity alive.
     */
    private val fuseLocationProviderClient: FusedLocationProviderClient = FusedLocationProviderClient(context.applicationContext)

    /**
     * Asks for a fix every 1000 ms, no more often than every 1000 ms, at high accuracy.
     * getLocationSetting checks device settings against this same request.
     */
    private var locationRequest: LocationRequest = LocationRequest().apply {
        interval = 1 * 1000
        fastestInterval = 1 * 1000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Chosen once at construction with enabledOnly false, so it can name a provider that is
     * currently switched off. It may be null.
     */
    private val provider: String? = locationManager.getBestProvider(Criteria(), false)

    /**
     * Returns the pending settings check without waiting, and the caller attaches listeners to
     * learn whether the device meets locationRequest.
     */
    override fun getLocationSetting(): Task<LocationSettingsResponse> {

        val mBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val mClientSetting = LocationServices.getSettingsClient(context.applicationContext)
        val mTaskSetting = mClientSetting.checkLocationSettings(mBuilder.build())
        return mTaskSetting
    }

    /**
     * Without fine location permission this returns silently, with no updates and no error. A null
     * looper delivers callbacks on the calling thread's looper.
     */
    override fun startLocation() {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fuseLocationProviderClient.requestLocationUpdates(locationRequest, locationCallBack, null)
            setGpsStateListener()
        }
    }

    /**
     * Unregisters whichever status listener matches the running API level, then clears the stored
     * callback.
     */
    override fun stopLocation() {
        fuseLocationProviderClient.removeLocationUpdates(locationCallBack)
        if (Build.VERSION.SDK_INT >= 24) {
            gnssStatusCallback?.let { locationManager.unregisterGnssStatusCallback(it) }
        } else {
            locationManager.removeGpsStatusListener(gpsListener)
        }
        gnssStatusCallback = null
    }

    /**
     * After onComplete, PublishSubject ignores later onNext calls, so no further fixes reach
     * subscribers even if startLocation runs again.
     */
    override fun gotLocationService() {
        publisher.onComplete()
    }

    /**
     * Asks the client to deliver any batched locations to registered callbacks right away.
     */
    fun reconnect() {
        fuseLocationProviderClient.flushLocations()
    }

    /**
     * Checks the provider chosen at construction. An empty name is passed when none was found.
     */
    override fun isLocationAvailable(): Boolean {

        return locationManager.isProviderEnabled(provider ?: "")
    }

    /**
     * Hands out the same hot subject each time. Subscribers see only fixes that arrive after they
     * subscribe.
     */
    override fun getObservableLocation(): Observable<Location> = publisher

    // Property forms of the two getters, as most callers read them.
    val locationSetting: Task<LocationSettingsResponse> @JvmName("locationSetting") get() = getLocationSetting()
    /**
     * JvmName keeps each property getter's JVM name apart from the method of the same meaning,
     * which would otherwise share its signature.
     */
    val observableLocation: Observable<Location> @JvmName("observableLocation") get() = getObservableLocation()

    private val publisher: PublishSubject<Location> = PublishSubject.create<Location>()

    /**
     * Ignores null results.
     */
    private val locationCallBack = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (locationResult != null) {
                mLocation = locationResult.lastLocation
                publisher.onNext(locationResult.lastLocation)

            }
        }
    }

    // Treats the GPS as fixed when the last known location is less than 3 seconds old
    private fun setGpsStateListener() {
        // Below API 24 the older GpsStatus listener is used, and from API 24 up a GnssStatus
        // callback is used.
        if (Build.VERSION.SDK_INT < 24) {
            locationManager.addGpsStatusListener(gpsListener)
        } else {
            // Drops any earlier callback first, so repeated startLocation calls leave only one
            // registered.
            gnssStatusCallback?.let { locationManager.unregisterGnssStatusCallback(it) }
            val callback = object : GnssStatus.Callback() {
                override fun onFirstFix(ttffMillis: Int) {
                    super.onFirstFix(ttffMillis)
                    // The first fix marks the GPS as fixed whatever the age of mLocation.
                    mIsGPSFix = true

                }

                override fun onSatelliteStatusChanged(status: GnssStatus) {
                    super.onSatelliteStatusChanged(status)
                    if (mLocation != null) {
                        // For example, a fix stamped 10,000 ms read at 12,500 ms is 2,500 ms old
                        // and sets true, while at 13,000 ms it sets false. With mLocation null the
                        // flag is left unchanged.
                        mIsGPSFix = System.currentTimeMillis() - mLocation!!.getTime() < 3000
                    }
                }
            }
            // Stored so stopLocation and the next setGpsStateListener can unregister this exact
            // object.
            gnssStatusCallback = callback
            locationManager.registerGnssStatusCallback(callback)
        }
    }

    /**
     * Applies the same first-fix and three-second rules as the GnssStatus callback on older API
     * levels. It is an inner class so it can read mLocation.
     */
    inner class GPSListener : GpsStatus.Listener {
        override fun onGpsStatusChanged(event: Int) {
            when (event) {
                GpsStatus.GPS_EVENT_FIRST_FIX -> mIsGPSFix = true
                GpsStatus.GPS_EVENT_SATELLITE_STATUS -> if (mLocation != null) {
                    mIsGPSFix = System.currentTimeMillis() - mLocation!!.getTime() < 3000
                }
            }
        }
    }

}
