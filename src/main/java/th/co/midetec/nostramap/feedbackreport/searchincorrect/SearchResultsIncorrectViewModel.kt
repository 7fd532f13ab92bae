/*
 * Collects the fields of a feedback report about wrong search results into one shared
 * FeedbackSearchBody, then adds the user's position and hands the body to the UI through
 * onClickNext. The setter methods fill the search, photo, video and media fields in any order.
 * onClickButtonNext fills the text fields and starts a location lookup through FuseLocationSource.
 * Every path of that lookup ends in postWithLastLocation, which copies the last received location
 * into the body and posts it. The same body instance is reused on every click, so later setter
 * calls also change the object that observers already hold.
 */
package th.co.midetec.nostramap.feedbackreport.searchincorrect

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import th.co.midetec.nostramap.model.FeedbackSearchBody
import th.co.midetec.nostramap.model.repository.FuseLocationSource

class SearchResultsIncorrectViewModel(private val location: FuseLocationSource) : ViewModel() {

        private val _onClickNext = MutableLiveData<FeedbackSearchBody>()
        val onClickNext: LiveData<FeedbackSearchBody>
                get() = _onClickNext
        /**
         * This single instance is changed by every setter and posted as it is. It is never copied
         * or reset between clicks.
         */
        private val data = FeedbackSearchBody()

        /**
         * Written by the location stream and read only by postWithLastLocation. It stays null
         * until a location arrives and otherwise keeps the value from an earlier click.
         */
        private var lastKnowLocation: Location? = null

        /**
         * Holds each location subscription. It is cleared in onCleared so that no handler runs
         * after the ViewModel is gone.
         */
        private val disposables = CompositeDisposable()

        fun onClickButtonNext(
                keyword: String?,
                expectedresult: String?,
                desc: String?
        ) {
                data.keyword = keyword
                data.expectedResult = expectedresult
                data.desc = desc

                // Nothing is posted here. onClickNext fires from the location lookup's result
                // handlers.
                getCurrentLocation()

        }

        fun setSearchLocation(
                lat: Double?,
                lon: Double?,
                location: String,
                accuracy: String?
        ) {
                // Kotlin's toString on a null Double gives the text "null", so a missing lat or
                // lon is stored as that string rather than as an empty one.
                data.searchLat = lat.toString()
                data.searchLon = lon.toString()
                data.searchLocation = location
                data.searchAccuracy = accuracy ?: ""
        }

        fun setSearchImage(image: ArrayList<String>?) {
                // Only the first three entries are used, by index. Missing entries become empty
                // strings, and a null list empties all three: a two-item list leaves photoName3 as
                // "".
                data.photoName =  image?.getOrNull(0).orEmpty()
                data.photoName2 = image?.getOrNull(1).orEmpty()
                data.photoName3 = image?.getOrNull(2).orEmpty()
        }

        fun setSearchImageLat(imageLat: ArrayList<String>?) {
                data.photoLat = imageLat?.getOrNull(0).orEmpty()
                data.photoLat2 = imageLat?.getOrNull(1).orEmpty()
                data.photoLat3 = imageLat?.getOrNull(2).orEmpty()
        }

        fun setSearchImageLon(imageLon: ArrayList<String>?) {
                data.photoLon = imageLon?.getOrNull(0).orEmpty()
                data.photoLon2 = imageLon?.getOrNull(1).orEmpty()
                data.photoLon3 = imageLon?.getOrNull(2).orEmpty()
        }

        /**
         * Unlike the other photo setters, this one takes a non-null list.
         */
        fun setSearchImageDate(imageDate: ArrayList<String>) {
                data.photoDate = imageDate.getOrNull(0).orEmpty()
                data.photoDate2 = imageDate.getOrNull(1).orEmpty()
                data.photoDate3 = imageDate.getOrNull(2).orEmpty()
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
                // A null list leaves any earlier media list in place instead of clearing it.
                mediaPath?.let {
                        data.media = mediaPath
                }
        }

        private fun getCurrentLocation() {
                location.startLocation()
                // The stream is subscribed only when locationSetting reports success. Otherwise
                // onClickNext fires without a new location.
                location.locationSetting.addOnSuccessListener {
                        location.startLocation()
                        // The location stream is read on an io thread and handled on the main
                        // thread.
                        disposables.add(location.observableLocation
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { loc: Location? ->
                                        location.stopLocation()
                                        location.gotLocationService()

                                }.subscribe({
                                        // Each emitted location only updates lastKnowLocation.
                                        // Posting waits until the stream completes or fails.
                                        lastKnowLocation = it
                                }, {
                                        // A failed stream still posts, without a new location.
                                        postWithLastLocation()
                                }, {
                                        // Completion posts the report with the newest location
                                        // received.
                                        postWithLastLocation()
                                }))
                }.addOnFailureListener {
                        location.stopLocation()
                        postWithLastLocation()
                }

        }

        private fun postWithLastLocation() {
                val lastLocation: Location? = lastKnowLocation
                // With no location yet, the same null-to-"null" conversion turns userLat, userLon
                // and userAccuracy into the text "null".
                data.userLat = lastLocation?.latitude.toString()
                data.userLon = lastLocation?.longitude.toString()
                data.userAccuracy = lastLocation?.accuracy.toString()
                // postValue lets this run from any thread, and observers receive the shared data
                // object.
                _onClickNext.postValue(data)
        }

        override fun onCleared() {
                // clear disposes the current subscriptions but leaves the container usable.
                disposables.clear()
                location.stopLocation()
                super.onCleared()
        }
}
