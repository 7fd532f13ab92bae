/*
 * Declares the location contract: start and stop updates, check the provider and device settings,
 * and expose fixes as an RxJava Observable.
 */
package th.co.midetec.nostramap.model.repository

import android.location.Location

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task

import io.reactivex.Observable

interface LocationSource {

    fun isLocationAvailable(): Boolean

    fun getObservableLocation(): Observable<Location>

    fun getLocationSetting(): Task<LocationSettingsResponse>

    fun startLocation()

    fun stopLocation()

    /**
     * In FuseLocationSource this completes the location stream.
     */
    fun gotLocationService()
}
