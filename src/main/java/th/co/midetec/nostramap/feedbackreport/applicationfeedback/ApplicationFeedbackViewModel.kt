/*
 * Collects an application feedback body and publishes it after trying to get the user's location.
 * Setters write media names, coordinates, dates, the video and the file list into one shared
 * FeedbackApplicationBody. onClickButtonNext adds the description and starts a location request.
 * When the settings check fails, or the location stream errors or completes, the stored location
 * is written into the body and the body is posted through onClickNext.
 */
package th.co.midetec.nostramap.feedbackreport.applicationfeedback

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import th.co.midetec.nostramap.model.FeedbackApplicationBody
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services

class ApplicationFeedbackViewModel(
    private val location : FuseLocationSource,
    private val services : Services
) : ViewModel() {

    private val _onClickNext = MutableLiveData<FeedbackApplicationBody>()
    val onClickNext : LiveData<FeedbackApplicationBody>
        get() = _onClickNext

    /**
     * One body is reused for every click, so values from earlier setter calls stay until they are
     * overwritten.
     */
    private val data = FeedbackApplicationBody()
    /**
     * Kept across clicks. If a later settings check fails, this earlier fix is what gets posted.
     */
    private var lastKnowLocation : Location? = null
    private val locationDisposables = CompositeDisposable()

    fun onClickButtonNext(describe: String?){
        data.desc = describe
        getCurrentLocation()
    }

    fun setSearchImage(image : ArrayList<String>?) {
        // Up to three names fill the three slots in order. For example, ["a","b"] gives "a", "b"
        // and "". A null list gives three empty strings, and entries past the third are ignored.
        data.photoName = image?.getOrNull(0) ?: ""
        data.photoName2 = image?.getOrNull(1) ?: ""
        data.photoName3 = image?.getOrNull(2) ?: ""
    }

    fun setSearchImageLat(imageLat: ArrayList<String>?) {
        data.photoLat = imageLat?.getOrNull(0) ?: ""
        data.photoLat2 = imageLat?.getOrNull(1) ?: ""
        data.photoLat3 = imageLat?.getOrNull(2) ?: ""
    }

    fun setSearchImageLon(imageLon: ArrayList<String>?) {
        data.photoLon = imageLon?.getOrNull(0) ?: ""
        data.photoLon2 = imageLon?.getOrNull(1) ?: ""
        data.photoLon3 = imageLon?.getOrNull(2) ?: ""
    }

    fun setSearchImageDate(imageDate: ArrayList<String>) {
        data.photoDate = imageDate.getOrNull(0) ?: ""
        data.photoDate2 = imageDate.getOrNull(1) ?: ""
        data.photoDate3 = imageDate.getOrNull(2) ?: ""
    }

    fun setSearchVideo(video: String?) {
        data.videoName = video
    }

    fun setSearchVideoLat(videoLat: String?) {
        data.videoLat = videoLat
    }

    fun setSearchVideoLon(videoLon: String?) {
        data.videoLon = videoLon
    }

    fun setSearchVideoDate(videoDate: String?) {
        data.videoDate = videoDate
    }

    fun setSearchMediaPath(mediaPath: ArrayList<File>?) {
        data.media = mediaPath
    }

    /**
     * If the settings check fails, location updates are stopped and the body is posted without a
     * new location.
     */
    private fun getCurrentLocation() {
        location.apply {
            startLocation()
            getLocationSetting().addOnSuccessListener {
                startLocation()
                locationDisposables.add(getObservableLocation()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext{
                        // Each emitted fix stops location updates before onNext stores it.
                        stopLocation()
                        gotLocationService()
                    }
                    .subscribe(
                        {
                            lastKnowLocation = it
                        },{
                            // The body is posted only when the stream errors or completes, not
                            // once per fix, so a stream that never ends never posts.
                            postWithLastLocation()
                        },
                        {
                            postWithLastLocation()
                        }
                    ))
            }.addOnFailureListener {
                stopLocation()
                postWithLastLocation()
            }
        }
    }

    private fun postWithLastLocation() {
        // A missing location becomes the string "null" in all three fields, because toString on a
        // null Kotlin value gives "null". A fix at latitude 13.75 gives "13.75".
        data.userLat = lastKnowLocation?.latitude.toString()
        data.userLon = lastKnowLocation?.longitude.toString()
        data.userAccuracy = lastKnowLocation?.accuracy.toString()
        _onClickNext.postValue(data)
    }

    override fun onCleared() {
        // Disposes the pending location subscription so its callbacks cannot post after the
        // ViewModel is gone.
        locationDisposables.clear()
        location.stopLocation()
        super.onCleared()
    }
}
