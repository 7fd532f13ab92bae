/*
 * Builds a missing-place feedback report in one mutable FeedbackAddPlaceBody. The screen fills it
 * through setter calls, and onClickButtonNext publishes it through onClickNext. getCurrentLocation
 * waits for the location settings check to succeed, then listens to the fused location stream.
 * When that stream completes, it copies the last position into the body's user coordinates. The
 * stream subscription is held in a CompositeDisposable that onCleared clears before stopping
 * location updates.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmissingplace

import android.annotation.SuppressLint
import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import th.co.midetec.nostramap.model.FeedbackAddPlaceBody
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services

class AddEditMissingPlaceViewModel(private val service: Services, private val location: FuseLocationSource) : ViewModel() {

    private val _onClickNext = MutableLiveData<FeedbackAddPlaceBody>()
    val onClickNext: LiveData<FeedbackAddPlaceBody> get() = _onClickNext

    /**
     * The single report object for this ViewModel. Setters change it in place, and onClickNext
     * emits this same reference each time.
     */
    internal val data = FeedbackAddPlaceBody()

    /**
     * Holds the latest position delivered by the location stream. It stays null until the first
     * one arrives.
     */
    internal var lastKnowLocation: Location? = null

    private val disposables = CompositeDisposable()

    fun onClickButtonNext() {
        // postValue works from any thread and delivers on the main thread. Two posts before
        // delivery leave observers with only the last one.
        _onClickNext.postValue(data)
    }

    fun setUserLocation(locationName: String?, address: String, lat: String, lon: String) {
        data.reportPlaceName = locationName
        data.reportLocation = address
        data.reportPlaceLat = lat
        data.reportPlaceLon = lon
    }

    fun addActiveDay(day: String) {
        // Lowercases with the default locale, so "Monday" and "MONDAY" both become "monday".
        // removeActiveDay lowercases the same way, so the two calls match each other's entries.
        data.activeDate.add(day.lowercase(Locale.getDefault()))
    }

    fun removeActiveDay(day: String) {
        data.activeDate.remove(day.lowercase(Locale.getDefault()))
    }

    fun setCategory(category: String) {
        data.placeCategory = category
    }

    /**
     * Overwrites every form, photo and video field in one call, nulls included. Passing a null
     * photoName2 therefore clears a second photo set earlier. The accuracy parameters default to
     * null when omitted.
     */
    fun setFormData(locationName: String,
                    address1: String,
                    address2: String,
                    tel: String,
                    web: String,
                    email: String,
                    desc: String,
                    openTime: String,
                    closeTime: String,
                    deviceId: String,
                    media: ArrayList<File>?,
                    photoName: String?,
                    photoDate: String?,
                    photoLat: String?,
                    photoLon: String?,
                    photoAccuracy: String? = null,
                    photoName2: String?,
                    photoDate2: String?,
                    photoLat2: String?,
                    photoLon2: String?,
                    photoAccuracy2: String? = null,
                    photoName3: String?,
                    photoDate3: String?,
                    photoLat3: String?,
                    photoLon3: String?,
                    photoAccuracy3: String? = null,
                    videoName: String?,
                    videoDate: String?,
                    videoLat: String?,
                    videoLon: String?,
                    videoAccuracy: String? = null) {
        data.placeLocationName = locationName
        data.placeAddress1 = address1
        data.placeAddress2 = address2
        data.placeTel = tel
        data.placeWeb = web
        data.email = email
        data.desc = desc
        data.placeOpen = openTime
        data.placeClose = closeTime
        data.deviceId = deviceId
        data.media = media
        data.photoName = photoName
        data.photoLat = photoLat
        data.photoLon = photoLon
        data.photoAccuracy = photoAccuracy
        data.photoDate = photoDate
        data.photoName2 = photoName2
        data.photoLat2 = photoLat2
        data.photoLon2 = photoLon2
        data.photoAccuracy2 = photoAccuracy2
        data.photoDate2 = photoDate2
        data.photoName3 = photoName3
        data.photoLat3 = photoLat3
        data.photoLon3 = photoLon3
        data.photoAccuracy3 = photoAccuracy3
        data.photoDate3 = photoDate3
        data.videoName = videoName
        data.videoLat = videoLat
        data.videoLon = videoLon
        data.videoDate = videoDate
        data.videoAccuracy = videoAccuracy
    }

    fun setIsAddLocation(isAdd: Boolean) {
        data.isAddLocation = isAdd
    }

    fun getCurrentLocation() {
        location.startLocation()
        // If the settings check fails, the failure listener only stops location updates. If it
        // succeeds, updates are started again and the stream is subscribed, off the main thread,
        // with results observed on the main thread.
        location.locationSetting.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            @SuppressLint("MissingPermission")
            override fun onSuccess(response: LocationSettingsResponse?) {
                location.startLocation()
                disposables.add(location.observableLocation
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // doOnNext runs before each emitted location reaches the subscriber,
                        // stopping updates and calling gotLocationService every time.
                        location.stopLocation()
                        location.gotLocationService()
                    }
                    .subscribe({ t ->
                        lastKnowLocation = t
                    }, { e ->
                        // location errors are ignored
                    },{
                        // Runs only when the stream completes, so a location received without
                        // completion never reaches data. If no location arrived, each field
                        // becomes the text "null".
                        data.userLat = lastKnowLocation?.latitude.toString()
                        data.userLon = lastKnowLocation?.longitude.toString()
                        data.userAccuracy = lastKnowLocation?.accuracy.toString()

                    }))
            }

        }).addOnFailureListener { location.stopLocation() }
    }

    override fun onCleared() {
        // Disposing first keeps the stream callbacks from writing into data after the ViewModel is
        // gone. Location updates are then stopped.
        disposables.clear()
        location.stopLocation()
        super.onCleared()
    }


}
