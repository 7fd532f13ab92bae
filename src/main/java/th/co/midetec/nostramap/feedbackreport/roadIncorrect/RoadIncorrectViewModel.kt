/*
 * Builds one road-correction feedback report: the setters copy the road position, photo, video and
 * media fields into a single shared FeedbackRoadBody. onClickButtonNext then stores the road name
 * and asks for the user's current position. Once a position arrives, the stream ends, the stream
 * fails or the location settings check fails, postWithLastLocation adds the user coordinates and
 * posts the body through onClickNext. Each post sends the same mutable instance, so later setter
 * calls change what observers already hold.
 */
package th.co.midetec.nostramap.feedbackreport.roadIncorrect

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import th.co.midetec.nostramap.model.FeedbackRoadBody
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services

class RoadIncorrectViewModel(
        private val location: FuseLocationSource,
        private val service: Services
) : ViewModel() {
    private val _onClickNext = MutableLiveData<FeedbackRoadBody>()
    val onClickNext : LiveData<FeedbackRoadBody>
    get() = _onClickNext

    private val data = FeedbackRoadBody()
    /**
     * Kept across presses of Next, so a later request that yields no fix reports the previous fix.
     */
    private var lastKnowLocation: Location? = null
    private val disposables = CompositeDisposable()

    /**
     * Disposing the pending subscription here keeps a late location from posting after the view
     * model is gone.
     */
    override fun onCleared() {
        disposables.clear()
        location.stopLocation()
        super.onCleared()
    }

    fun onClickButtonNext(roadName: String?){
        data.roadName = roadName
        getCurrentLocation()
    }

    fun setRoadLocation(lat: Double?, lon: Double?, location: String) {
        // A null coordinate becomes the text "null", not an empty string.
        data.roadLat = lat.toString()
        data.roadLon = lon.toString()
        data.roadLocation = location
    }

    //media information
    fun setSearchImage(image: ArrayList<String>?) {
        // Missing slots are blanked, not kept: a two-item list sets photoName3 to "", and a null
        // list blanks all three.
        data.photoName = image?.getOrNull(0) ?: ""
        data.photoName2 = image?.getOrNull(1) ?: ""
        data.photoName3 = image?.getOrNull(2) ?: ""
    }

    fun setSearchImageLat(imageLat: ArrayList<String>?) {
        data.photoLat = imageLat?.getOrNull(0) ?: ""
        data.photoLat2 = imageLat?.getOrNull(1) ?: ""
        data.photoLat3 = imageLat?.getOrNull(2) ?: ""
    }

    fun setSearchImageLon(imageLon: ArrayList<String>?)
    {
        data.photoLon = imageLon?.getOrNull(0) ?: ""
        data.photoLon2 = imageLon?.getOrNull(1) ?: ""
        data.photoLon3 = imageLon?.getOrNull(2) ?: ""
    }

    fun setSearchImageDate(imageDate: ArrayList<String>)
    {
        data.photoDate = imageDate.getOrNull(0) ?: ""
        data.photoDate2 = imageDate.getOrNull(1) ?: ""
        data.photoDate3 = imageDate.getOrNull(2) ?: ""
    }

    fun setSearchVideo(video: String?)
    {
        data.videoName = video
    }

    fun setSearchVideoLat(videoLat: String?)
    {
        data.videoLat = videoLat
    }

    fun setSearchVideoLon(videoLon: String?)
    {
        data.videoLon = videoLon
    }

    fun setSearchVideoDate(videoDate: String?)
    {
        data.videoDate = videoDate
    }

    fun setSearchMediaPath(mediaPath: ArrayList<File>?){
        data.media = mediaPath
    }

    private fun getCurrentLocation(){
        location.startLocation()
        // Runs only when the location settings check succeeds. Otherwise the report is posted
        // without a new location.
        location.locationSetting.addOnSuccessListener(){
            location.startLocation()
            val locationObservable = location.getObservableLocation()
            // Stored in disposables so onCleared can cancel it. Emissions are delivered on the
            // main thread.
            disposables.add(locationObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // Location updates stop at the first emitted fix.
                        location.stopLocation()
                        location.gotLocationService()
                    }
                    .subscribe(
                            Consumer { t -> lastKnowLocation = t },
                            Consumer { postWithLastLocation() },
                            Action {
                                // Runs only on completion; errors post through postWithLastLocation.
                                // With no fix, these hold "null" or a fix left from an earlier call.
                                postWithLastLocation()
                            }
                    ))
        }.addOnFailureListener {
            // When the settings check fails, no new fix is requested and the last stored one is
            // posted.
            location.stopLocation()
            postWithLastLocation()
        }
    }

    /**
     * postValue can be called from any thread. Several posts made before the main thread runs
     * result in only one delivered value.
     */
    private fun postWithLastLocation() {
        // With no fix, each of the three fields holds the text "null".
        data.userLat = lastKnowLocation?.latitude.toString()
        data.userLon = lastKnowLocation?.longitude.toString()
        data.userAccuracy = lastKnowLocation?.accuracy.toString()
        _onClickNext.postValue(data)
    }
}
