/*
 * Collects the reporter's contact and device details and sends one of five feedback reports
 * (search results, road, application, add place, edit place) to the feedback endpoint as multipart
 * uploads. On construction it posts the stored user profile and reads device info into info. The
 * screen calls checkSourcePage to learn which form to show, and later calls a set* method or
 * callAddOrEdit to submit. Each send turns every null field into an empty string, wraps each value
 * as a request body, and attaches each media file as a part. The request runs on the IO scheduler
 * and is observed on the main thread; completion posts sentFeedbackSuccess and an error is only
 * logged.
 */
package th.co.midetec.nostramap.feedbackreport.reporterdetail

import android.os.Build
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.MultipartBody

import th.co.midetec.nostramap.log.LogInfo
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.FeedbackAddPlaceBody
import th.co.midetec.nostramap.model.FeedbackApplicationBody
import th.co.midetec.nostramap.model.FeedbackRoadBody
import th.co.midetec.nostramap.model.FeedbackSearchBody
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.Event
import th.co.midetec.nostramap.utils.dateFormat

/**
 * Takes its three dependencies through the constructor. profilePref is read once in init, resource
 * supplies device info once in init, and service builds a new API client on every send.
 */
class ReporterDetailViewModel(private val profilePref: ProfilePreferrence,
                              private val resource: AndroidResources,
                              private val service: Services) : ViewModel() {

    /**
     * Preference key whose value is the logged-in user's profile stored as JSON; loadProfile reads
     * it with an empty default.
     */
    private val USER_PROFILE = "user"

    /**
     * Holds the parsed stored profile, or null when nothing is stored. Observers of profile must
     * therefore handle a null value as the "no profile" case.
     */
    private val _profile = MutableLiveData<Profile>()
    val profile: LiveData<Profile>
        get() = _profile

    /**
     * Signals that the road form should be shown. checkSourcePage posts a new Event(Unit) here
     * only for the key FEEDBACK_ROAD.
     */
    private val _roadIncorrect = MutableLiveData<Event<Unit>>()
    val roadIncorrect: LiveData<Event<Unit>>
        get() = _roadIncorrect

    /**
     * Signals the application-feedback form. It is posted only for the key FEEDBACK_APPLICATION.
     */
    private val _applicationFeedback = MutableLiveData<Event<Unit>>()
    val applicationFeedback: LiveData<Event<Unit>>
        get() = _applicationFeedback

    /**
     * Signals the incorrect-search-results form. It is posted only for the key FEEDBACK_SEARCH.
     */
    private val _searchResultsIncorrect = MutableLiveData<Event<Unit>>()
    val searchResultsIncorrect: LiveData<Event<Unit>>
        get() = _searchResultsIncorrect

    /**
     * Signals the add-or-edit-place form. It is posted only for the key FEEDBACK_ADD_OR_EDIT_BODY.
     */
    private val _addOrEditPlace = MutableLiveData<Event<Unit>>()
    val addOrEditPlace: LiveData<Event<Unit>>
        get() = _addOrEditPlace

    /**
     * Shared success signal for all five send paths. Unlike the page signals it holds a bare Unit
     * rather than an Event. Because LiveData replays its last value, an observer attached after a
     * success receives that Unit again.
     */
    private val _sentFeedbackSuccess = MutableLiveData<Unit>()
    val sentFeedbackSuccess: LiveData<Unit>
        get() = _sentFeedbackSuccess


    /**
     * Device info captured once in init. The three set* methods copy its appver, deviceid and os
     * fields onto the outgoing body. There is no initializer here, so init must keep assigning it
     * before anything reads it.
     */
    var info: LogInfo

    /**
     * Runs loadProfile before info is assigned. loadProfile only uses profilePref, so the two
     * steps do not depend on each other. The profile value reaches observers later, because it is
     * posted.
     */
    init {
        loadProfile()
        info = resource.getDevideInfo()
    }

    private fun loadProfile() {
        // An absent key yields the empty default, and that empty value is routed to the null
        // branch below.
        val profileJsonString = profilePref.getUserPref(USER_PROFILE, "")

        // isNullOrEmpty treats both a null return and the empty default as "no profile".
        if (!profileJsonString.isNullOrEmpty()) {
            // Gson maps the stored JSON onto Profile. A malformed string makes fromJson throw, and
            // because this runs from init, the throw happens during ViewModel construction.
            val data = Gson().fromJson(profileJsonString, Profile::class.java)
            // postValue is used rather than setValue, so the value is delivered on the main thread
            // after the current frame. It is not yet readable right after construction.
            _profile.postValue(data)
        } else {
            _profile.postValue(null)
        }
    }

    /**
     * Maps a page key to exactly one of the four page signals using exact, case-sensitive string
     * equality. For example, "FEEDBACK_ROAD" posts only roadIncorrect. Any other key, including a
     * different case such as "feedback_road", posts nothing, and the screen then receives no
     * signal.
     */
    fun checkSourcePage(sourcePage: String) {

        if (sourcePage == "FEEDBACK_SEARCH") {
            _searchResultsIncorrect.postValue(Event(Unit))
        } else if (sourcePage == "FEEDBACK_ROAD") {
            _roadIncorrect.postValue(Event(Unit))
        } else if (sourcePage == "FEEDBACK_APPLICATION") {
            _applicationFeedback.postValue(Event(Unit))
        } else if(sourcePage == "FEEDBACK_ADD_OR_EDIT_BODY") {
            _addOrEditPlace.postValue(Event(Unit))
        }
    }


    /**
     * Fills the caller's body in place and sends it at once. This is the only set* path that
     * stamps a date. The timestamp uses the device's default locale and time zone, with
     * millisecond precision.
     */
    fun setFeedbackSearchBody(name: String?, phoneNumber: String?, email: String?, body: FeedbackSearchBody) {

        // A new SimpleDateFormat is created on each call, so no formatter instance is shared
        // between calls.
        val currentTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())

        body.date = currentTime
        body.userName = name
        body.userTel = phoneNumber
        body.email = email
        // appVersion, deviceId and osVersion come from the info captured at construction.
        // userModel is always the literal "android".
        body.appVersion = info.appver
        body.deviceId = info.deviceid
        body.userModel = "android"
        // The body's osVersion is set here, but sendSearchFeedback reads the platform SDK level
        // instead of this field.
        body.osVersion = info.os

        // Sends immediately. The method returns before the network call finishes, and the outcome
        // arrives later through sentFeedbackSuccess or the log.
        sendSearchFeedback(body)
    }

    /**
     * Same stamping as the search path but without a date, since the road request has no date
     * argument. The caller's body is mutated in place.
     */
    fun setFeedbackRoadBody(name: String?, phoneNumber: String?, email: String?, body: FeedbackRoadBody) {

        body.userName = name
        body.userTel = phoneNumber
        body.email = email
        body.appVersion = info.appver
        body.deviceId = info.deviceid
        body.userModel = "android"
        body.osVersion = info.os

        callFeedbackRoad(body)
    }

    /**
     * Same stamping as the road path, then sends the application feedback. No date is set here
     * either.
     */
    fun setFeedbackApplicationBody(name: String?, phoneNumber: String?, email: String?, body: FeedbackApplicationBody) {

        body.userName = name
        body.userTel = phoneNumber
        body.email = email
        body.appVersion = info.appver
        body.deviceId = info.deviceid
        body.userModel = "android"
        body.osVersion = info.os

        sendApplicationFeedBack(body)
    }

    /**
     * Builds the incorrect-search-results request. Each nullable body field is replaced by "", so
     * every form part is always present. An unset field is sent as an empty value rather than
     * being omitted.
     */
    private fun sendSearchFeedback(body: FeedbackSearchBody) {

        val date: String = body.date ?: ""
        val keyword: String = body.keyword ?: ""
        val desc: String = body.desc ?: ""
        val searchLat: String = body.searchLat ?: ""
        val searchLon: String = body.searchLon ?: ""
        val searchLocation: String = body.searchLocation ?: ""
        val userLat: String = body.userLat ?: ""
        val userLon: String = body.userLon ?: ""
        val deviceId: String = body.deviceId ?: ""
        val email: String = body.email ?: ""
        val userName: String = body.userName ?: ""
        val userTel: String = body.userTel ?: ""
        val expectedResult: String = body.expectedResult ?: ""

        val searchAccuracy: String = body.searchAccuracy ?: ""
        val userAccuracy: String = body.userAccuracy ?: ""
        val appVersion: String = body.appVersion ?: ""
        val userModel: String = body.userModel ?: ""
        // Taken from the running platform, not from the body. On an API 30 device this sends "30".
        val osVersion: String = Build.VERSION.SDK_INT.toString()

        val photoName: String = body.photoName ?: ""
        val photoDate: String = body.photoDate ?: ""
        val photoLat: String = body.photoLat ?: ""
        val photoLon: String = body.photoLon ?: ""
        val photoAccuracy: String = body.photoAccuracy ?: ""

        val photo2Name: String = body.photoName2 ?: ""
        val photo2Date: String = body.photoDate2 ?: ""
        val photo2Lat: String = body.photoLat2 ?: ""
        val photo2Lon: String = body.photoLon2 ?: ""
        val photo2Accuracy: String = body.photoAccuracy2 ?: ""

        val photo3Name: String = body.photoName3 ?: ""
        val photo3Date: String = body.photoDate3 ?: ""
        val photo3Lat: String = body.photoLat3 ?: ""
        val photo3Lon: String = body.photoLon3 ?: ""
        val photo3Accuracy: String = body.photoAccuracy3 ?: ""

        val videoName: String = body.videoName ?: ""
        val videoDate: String = body.videoDate ?: ""
        val videoLat: String = body.videoLat ?: ""
        val videoLon: String = body.videoLon ?: ""
        val videoAccuracy: String = body.videoAccuracy ?: ""

        // Collects the attached media as file parts. A null media list adds no parts, and null
        // entries in the list are skipped.
        val files = arrayListOf<MultipartBody.Part>()

        body.media?.let {
            it.forEach { file ->

                val multiPart = file?.let { f ->
                    Services.convertToRequestBody(f, f.name)
                }
                // This guard only skips the entries that were null in the list.
                multiPart?.let {
                    files.add(multiPart)
                }
            }
        }

        val feedbackUrl = ServiceUrl.feedbackUrl

        // A new API service is built for each send, against the shared feedback URL.
        val apiService = service.loadService("", feedbackUrl)
        // Arguments are positional and all share the same request-body type. The order must match
        // the sendFeedbackSearch declaration exactly, because swapping two of them still compiles.
        // This order differs from the order of the locals above; for example, searchAccuracy goes
        // right after searchLocation.
        apiService.sendFeedbackSearch(
                                    Services.convertToRequestBody(date),
                                    Services.convertToRequestBody(keyword),
                                    Services.convertToRequestBody(desc),
                                    Services.convertToRequestBody(searchLat),
                                    Services.convertToRequestBody(searchLon),
                                    Services.convertToRequestBody(searchLocation),
                                    Services.convertToRequestBody(searchAccuracy),
                                    Services.convertToRequestBody(userLat),
                                    Services.convertToRequestBody(userLon),
                                    Services.convertToRequestBody(userAccuracy),
                                    Services.convertToRequestBody(appVersion),
                                    Services.convertToRequestBody(deviceId),
                                    Services.convertToRequestBody(email),
                                    Services.convertToRequestBody(userModel),
                                    Services.convertToRequestBody(userName),
                                    Services.convertToRequestBody(osVersion),
                                    Services.convertToRequestBody(userTel),
                                    Services.convertToRequestBody(expectedResult),
                                    Services.convertToRequestBody(photoName),
                                    Services.convertToRequestBody(photoDate),
                                    Services.convertToRequestBody(photoLat),
                                    Services.convertToRequestBody(photoLon),
                                    Services.convertToRequestBody(photoAccuracy),
                                    Services.convertToRequestBody(photo2Name),
                                    Services.convertToRequestBody(photo2Date),
                                    Services.convertToRequestBody(photo2Lat),
                                    Services.convertToRequestBody(photo2Lon),
                                    Services.convertToRequestBody(photo2Accuracy),
                                    Services.convertToRequestBody(photo3Name),
                                    Services.convertToRequestBody(photo3Date),
                                    Services.convertToRequestBody(photo3Lat),
                                    Services.convertToRequestBody(photo3Lon),
                                    Services.convertToRequestBody(photo3Accuracy),
                                    Services.convertToRequestBody(videoName),
                                    Services.convertToRequestBody(videoDate),
                                    Services.convertToRequestBody(videoLat),
                                    Services.convertToRequestBody(videoLon),
                                    Services.convertToRequestBody(videoAccuracy), files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({

                }, {
                    // The onError branch logs the message, using "" when it is null. It posts
                    // nothing, so the UI gets no failure signal and simply never sees success.
                    Log.i("feedback", it.message ?: "")
                }, {
                    // Success is signalled on completion, not per item; the onNext handler above
                    // ignores its value.
                    _sentFeedbackSuccess.postValue(Unit)
                })
    }

    /**
     * Public and callable without setFeedbackRoadBody. In that case the contact and device fields
     * are whatever the caller already put on the body. The OS version still comes from the
     * platform SDK level.
     */
    fun callFeedbackRoad(body: FeedbackRoadBody) {
        val userAccuracy: String = body.userAccuracy ?: ""
        val appVersion: String = body.appVersion ?: ""
        val userModel: String = body.userModel ?: ""
        val osVersion: String = Build.VERSION.SDK_INT.toString()

        val photoName: String = body.photoName ?: ""
        val photoDate: String = body.photoDate ?: ""
        val photoLat: String = body.photoLat ?: ""
        val photoLon: String = body.photoLon ?: ""
        val photoAccuracy: String = body.photoAccuracy ?: ""

        val photoName2: String = body.photoName2 ?: ""
        val photoDate2: String = body.photoDate2 ?: ""
        val photoLat2: String = body.photoLat2 ?: ""
        val photoLon2: String = body.photoLon2 ?: ""
        val photoAccuracy2: String = body.photoAccuracy2 ?: ""

        val photoName3: String = body.photoName3 ?: ""
        val photoDate3: String = body.photoDate3 ?: ""
        val photoLat3: String = body.photoLat3 ?: ""
        val photoLon3: String = body.photoLon3 ?: ""
        val photoAccuracy3: String = body.photoAccuracy3 ?: ""

        val videoName: String = body.videoName ?: ""
        val videoDate: String = body.videoDate ?: ""
        val videoLat: String = body.videoLat ?: ""
        val videoLon: String = body.videoLon ?: ""
        val videoAccuracy: String = body.videoAccuracy ?: ""

        val roadName: String = body.roadName ?: ""
        val desc: String = body.desc ?: ""
        val roadLat: String = body.roadLat ?: ""
        val roadLon: String = body.roadLon ?: ""
        val roadLocation: String = body.roadLocation ?: ""

        val userName: String = body.userName ?: ""
        val userLat: String = body.userLat ?: ""
        val userLon: String = body.userLon ?: ""
        val deviceId: String = body.deviceId ?: ""
        val email: String = body.email ?: ""
        val userTel: String = body.userTel ?: ""

        val files = arrayListOf<MultipartBody.Part>()

        // Null entries are skipped, and a null media list adds no parts, as in the search path.
        body.media?.let {
            it.forEach { file ->

                file?.let { f ->
                    files.add(Services.convertToRequestBody(f, f.name))
                }
            }
        }

        val feedbackUrl = ServiceUrl.feedbackUrl

        val apiService = service.loadService("", feedbackUrl)
        // Positional order for feedbackRoad starts with desc and then roadName. This differs from
        // the order of the locals above and must follow the service declaration.
        apiService.feedbackRoad(Services.convertToRequestBody(desc),
                                Services.convertToRequestBody(roadName),
                                Services.convertToRequestBody(roadLat),
                                Services.convertToRequestBody(roadLon),
                                Services.convertToRequestBody(roadLocation),
                                Services.convertToRequestBody(userLat),
                                Services.convertToRequestBody(userLon),
                                Services.convertToRequestBody(userAccuracy),
                                Services.convertToRequestBody(appVersion),
                                Services.convertToRequestBody(deviceId),
                                Services.convertToRequestBody(email),
                                Services.convertToRequestBody(userModel),
                                Services.convertToRequestBody(userName),
                                Services.convertToRequestBody(osVersion),
                                Services.convertToRequestBody(userTel),
                                Services.convertToRequestBody(photoName),
                                Services.convertToRequestBody(photoDate),
                                Services.convertToRequestBody(photoLat),
                                Services.convertToRequestBody(photoLon),
                                Services.convertToRequestBody(photoAccuracy),
                                Services.convertToRequestBody(photoName2),
                                Services.convertToRequestBody(photoDate2),
                                Services.convertToRequestBody(photoLat2),
                                Services.convertToRequestBody(photoLon2),
                                Services.convertToRequestBody(photoAccuracy2),
                                Services.convertToRequestBody(photoName3),
                                Services.convertToRequestBody(photoDate3),
                                Services.convertToRequestBody(photoLat3),
                                Services.convertToRequestBody(photoLon3),
                                Services.convertToRequestBody(photoAccuracy3),
                                Services.convertToRequestBody(videoName),
                                Services.convertToRequestBody(videoDate),
                                Services.convertToRequestBody(videoLat),
                                Services.convertToRequestBody(videoLon),
                                Services.convertToRequestBody(videoAccuracy), files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    // Only logs the error. No failure state is posted.
                    Log.i("feedback", it.message ?: "")
                }, {
                    // Posts the shared success signal on completion, as the other senders do.
                    _sentFeedbackSuccess.postValue(Unit)
                })
    }

    /**
     * Builds the application feedback. It has the same media and null-to-empty rules as the road
     * path, but no road or search fields.
     */
    fun sendApplicationFeedBack(body: FeedbackApplicationBody) {
        val userAccuracy: String = body.userAccuracy ?: ""
        val appVersion: String = body.appVersion ?: ""
        val userModel: String = body.userModel ?: ""
        val osVersion: String = Build.VERSION.SDK_INT.toString()

        val photoName: String = body.photoName ?: ""
        val photoDate: String = body.photoDate ?: ""
        val photoLat: String = body.photoLat ?: ""
        val photoLon: String = body.photoLon ?: ""
        val photoAccuracy: String = body.photoAccuracy ?: ""

        val photoName2: String = body.photoName2 ?: ""
        val photoDate2: String = body.photoDate2 ?: ""
        val photoLat2: String = body.photoLat2 ?: ""
        val photoLon2: String = body.photoLon2 ?: ""
        val photoAccuracy2: String = body.photoAccuracy2 ?: ""

        val photoName3: String = body.photoName3 ?: ""
        val photoDate3: String = body.photoDate3 ?: ""
        val photoLat3: String = body.photoLat3 ?: ""
        val photoLon3: String = body.photoLon3 ?: ""
        val photoAccuracy3: String = body.photoAccuracy3 ?: ""

        val videoName: String = body.videoName ?: ""
        val videoDate: String = body.videoDate ?: ""
        val videoLat: String = body.videoLat ?: ""
        val videoLon: String = body.videoLon ?: ""
        val videoAccuracy: String = body.videoAccuracy ?: ""

        val desc: String = body.desc ?: ""
        val userName: String = body.userName ?: ""
        val userLat: String = body.userLat ?: ""
        val userLon: String = body.userLon ?: ""
        val deviceId: String = body.deviceId ?: ""
        val email: String = body.email ?: ""
        val userTel: String = body.userTel ?: ""

        val files = arrayListOf<MultipartBody.Part>()

        // Null media or null entries add no parts.
        body.media?.let {
            it.forEach { file ->

                file?.let { f ->
                    files.add(Services.convertToRequestBody(f, f.name))
                }
            }
        }

        val feedbackUrl = ServiceUrl.feedbackUrl

        val apiService = service.loadService("", feedbackUrl)
        // Positional order starts with desc and then the user location, and it must match
        // sendFeedbackApplication.
        apiService.sendFeedbackApplication(Services.convertToRequestBody(desc),
                Services.convertToRequestBody(userLat),
                Services.convertToRequestBody(userLon),
                Services.convertToRequestBody(userAccuracy),
                Services.convertToRequestBody(appVersion),
                Services.convertToRequestBody(deviceId),
                Services.convertToRequestBody(email),
                Services.convertToRequestBody(userModel),
                Services.convertToRequestBody(userName),
                Services.convertToRequestBody(osVersion),
                Services.convertToRequestBody(userTel),
                Services.convertToRequestBody(photoName),
                Services.convertToRequestBody(photoDate),
                Services.convertToRequestBody(photoLat),
                Services.convertToRequestBody(photoLon),
                Services.convertToRequestBody(photoAccuracy),
                Services.convertToRequestBody(photoName2),
                Services.convertToRequestBody(photoDate2),
                Services.convertToRequestBody(photoLat2),
                Services.convertToRequestBody(photoLon2),
                Services.convertToRequestBody(photoAccuracy2),
                Services.convertToRequestBody(photoName3),
                Services.convertToRequestBody(photoDate3),
                Services.convertToRequestBody(photoLat3),
                Services.convertToRequestBody(photoLon3),
                Services.convertToRequestBody(photoAccuracy3),
                Services.convertToRequestBody(videoName),
                Services.convertToRequestBody(videoDate),
                Services.convertToRequestBody(videoLat),
                Services.convertToRequestBody(videoLon),
                Services.convertToRequestBody(videoAccuracy), files)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    // Only logs the error. The UI gets no failure signal.
                    Log.i("feedback", it.message ?: "")
                }, {
                    // Completion posts the same shared success value used by every report type.
                    _sentFeedbackSuccess.postValue(Unit)
                })
    }

    /**
     * Unlike the set* methods, the reporter's email, phone and name arrive as non-null parameters,
     * and the device info in info is not used. The method joins the active dates, then branches on
     * body.isAddLocation to either add a new place or edit an existing one.
     */
    fun callAddOrEdit(body: FeedbackAddPlaceBody, email: String, tel: String, name: String) {

        // Active dates are sent as one comma-separated value
        var activeDateString = ""

        // The loop puts a comma before every entry except the first. For example,
        // ["Mon","Tue","Wed"] becomes "Mon,Tue,Wed", a single entry gives that entry alone, and an
        // empty list gives "". Entries are not trimmed, and commas inside an entry are not
        // escaped.
        body.activeDate.forEachIndexed { index, s ->
            var text = s
            if (index != 0) text = ",$text"
            activeDateString += text
        }

        // When true, the add-place request is sent; otherwise the edit-place request is sent with
        // a current timestamp.
        if(body.isAddLocation) {

            val desc = body.desc ?: ""
            val deviceId = body.deviceId ?: ""

            val reportPlaceLat = body.reportPlaceLat ?: ""
            val reportPlaceLon = body.reportPlaceLon ?: ""

            val reportLocation = body.reportLocation ?: ""
            val placeLocationName = body.placeLocationName ?: ""
            val placeClose = body.placeClose ?: ""
            val placeOpen = body.placeOpen ?: ""
            val placeCategory = body.placeCategory ?: ""
            // The place's own email is taken from body.email. The reporter's email is the email
            // parameter and is passed separately below.
            val placeEmail = body.email ?: ""

            val placeWeb = body.placeWeb ?: ""
            val placeAddress1 = body.placeAddress1 ?: ""
            val placeAddress2 = body.placeAddress2 ?: ""
            val placeTel = body.placeTel ?: ""

            val photoName = body.photoName ?: ""
            val photoDate = body.photoDate ?: ""
            val userLat = body.userLat ?: ""
            val userLon = body.userLon ?: ""

            val photoLat = body.photoLat ?: ""
            val photoLon = body.photoLon ?: ""
            val photoAccuracy = body.photoAccuracy ?: ""

            val photoName2 = body.photoName2 ?: ""
            val photoDate2 = body.photoDate2 ?: ""

            val photoLat2 = body.photoLat2 ?: ""
            val photoLon2 = body.photoLon2 ?: ""
            val photoAccuracy2 = body.photoAccuracy2 ?: ""

            val photoName3 = body.photoName3 ?: ""
            val photoDate3 = body.photoDate3 ?: ""
            val photoLat3 = body.photoLat3 ?: ""
            val photoLon3 = body.photoLon3 ?: ""
            val photoAccuracy3 = body.photoAccuracy3 ?: ""

            val videoName: String = body.videoName ?: ""
            val videoDate: String = body.videoDate ?: ""
            val videoLat: String = body.videoLat ?: ""
            val videoLon: String = body.videoLon ?: ""
            val videoAccuracy: String = body.videoAccuracy ?: ""

            // Named arguments make the order of this call independent of the parameter list.
            // body.media is passed through unchanged and may be null.
            callAddNewPlace(
                    desc = desc,
                    reportPlaceLat = reportPlaceLat,
                    reportPlaceLon = reportPlaceLon,
                    reportLocation = reportLocation,
                    placeLocationName = placeLocationName,
                    placeAddress1 = placeAddress1,
                    placeAddress2 = placeAddress2,
                    placeCategory = placeCategory,
                    placeTel = placeTel,
                    placeWeb = placeWeb,
                    placeEmail = placeEmail,
                    placeOpen = placeOpen,
                    placeClose = placeClose,
                    placeDate = activeDateString,
                    userLat = userLat,
                    userLon = userLon,
                    deviceId = deviceId,
                    email = email,
                    username = name,
                    userTel = tel,
                    videoName = videoName,
                    videoDate = videoDate,
                    videoLat = videoLat,
                    videoLon = videoLon,
                    videoAccuracy = videoAccuracy,
                    files = body.media,

                    photoName = photoName,
                    photoDate = photoDate,
                    photoLat = photoLat,
                    photoLon = photoLon,
                    photoAccuracy = photoAccuracy,
                    photoName2 = photoName2,
                    photoDate2 = photoDate2,
                    photoLat2 = photoLat2,
                    photoLon2 = photoLon2,
                    photoAccuracy2 = photoAccuracy2,
                    photoName3 = photoName3,
                    photoDate3 = photoDate3,
                    photoLat3 = photoLat3,
                    photoLon3 = photoLon3,
                    photoAccuracy3 = photoAccuracy3)

        } else {

            // Only the edit branch sends a date. It is the current time in milliseconds, formatted
            // by dateFormat.
            val calendar = Calendar.getInstance()
            val date = calendar.timeInMillis

            val dateString = dateFormat(date)

            // reportPlaceName is read only in this branch; the add request has no such field.
            val reportPlaceName = body.reportPlaceName ?: ""
            val reportPlaceLat = body.reportPlaceLat ?: ""
            val reportPlaceLon = body.reportPlaceLon ?: ""
            // The edit request's address field is filled from the body's reportLocation.
            val reportPlaceAddress = body.reportLocation ?: ""
            val userLat = body.userLat ?: ""
            val userLon = body.userLon ?: ""
            val desc = body.desc ?: ""
            val editPlaceLocationName = body.placeLocationName ?: ""
            val editPlaceClose = body.placeClose ?: ""
            val editPlaceOpen = body.placeOpen ?: ""
            // As in the add branch, the place email is body.email, separate from the reporter's
            // email parameter.
            val editPlaceEmail = body.email ?: ""
            val editPlaceTel = body.placeTel ?: ""
            val editPlaceWeb = body.placeWeb ?: ""
            val editPlaceCategory = body.placeCategory ?: ""
            val editPlaceAddress1 = body.placeAddress1 ?: ""
            val editPlaceAddress2 = body.placeAddress2 ?: ""
            val deviceId: String = body.deviceId ?: ""

            val photoName = body.photoName ?: ""
            val photoDate = body.photoDate ?: ""
            val photoLat = body.photoLat ?: ""

            val photoLon = body.photoLon ?: ""
            val photoAccuracy = body.photoAccuracy ?: ""

            val photoName2 = body.photoName2 ?: ""
            val photoDate2 = body.photoDate2 ?: ""
            val photoLat2 = body.photoLat2 ?: ""
            val photoLon2 = body.photoLon2 ?: ""
            val photoAccuracy2 = body.photoAccuracy2 ?: ""

            val photoName3 = body.photoName3 ?: ""
            val photoDate3 = body.photoDate3 ?: ""
            val photoLat3 = body.photoLat3 ?: ""

            val photoLon3 = body.photoLon3 ?: ""
            val photoAccuracy3 = body.photoAccuracy3 ?: ""

            val videoName: String = body.videoName ?: ""
            val videoLon = body.videoLon ?: ""

            val videoLat = body.videoLat ?: ""
            val videoAccuracy = body.videoAccuracy ?: ""
            val videoDate = body.videoDate ?: ""

            // Named arguments again. This matters because callEditPlace declares editPlaceWeb
            // before editPlaceTel, so a positional call would swap them.
            callEditPlace(
                    date = dateString,
                    reportPlaceName = reportPlaceName,
                    desc = desc,
                    reportPlaceLat = reportPlaceLat,
                    reportPlaceLon = reportPlaceLon,
                    reportPlaceAddress = reportPlaceAddress,
                    editPlaceLocationName = editPlaceLocationName,
                    editPlaceAddress1 = editPlaceAddress1,
                    editPlaceAddress2 = editPlaceAddress2,
                    editPlaceCategory = editPlaceCategory,
                    editPlaceTel = editPlaceTel,
                    editPlaceWeb = editPlaceWeb,
                    editPlaceEmail = editPlaceEmail,
                    editPlaceOpen = editPlaceOpen,
                    editPlaceClose = editPlaceClose,
                    editPlaceDate = activeDateString,
                    userLat = userLat,
                    userLon = userLon,
                    deviceId = deviceId,
                    email = email,
                    username = name,
                    userTel = tel,
                    videoName = videoName,
                    videoDate = videoDate,
                    videoLat = videoLat,
                    videoLon = videoLon,
                    videoAccuracy = videoAccuracy,
                    files = body.media,

                    photoName = photoName,
                    photoDate = photoDate,
                    photoLat = photoLat,
                    photoLon = photoLon,
                    photoAccuracy = photoAccuracy,
                    photoName2 = photoName2,
                    photoDate2 = photoDate2,
                    photoLat2 = photoLat2,
                    photoLon2 = photoLon2,
                    photoAccuracy2 = photoAccuracy2,
                    photoName3 = photoName3,
                    photoDate3 = photoDate3,
                    photoLat3 = photoLat3,
                    photoLon3 = photoLon3,
                    photoAccuracy3 = photoAccuracy3)
        }
    }

    /**
     * Sends the add-place request. files defaults to null, and photoAccuracy3 defaults to "",
     * although the caller passes every argument by name.
     */
    private fun callAddNewPlace(desc: String,
                                reportPlaceLat: String,
                                reportPlaceLon: String,
                                reportLocation: String,
                                placeLocationName: String,
                                placeAddress1: String,
                                placeAddress2: String,
                                placeCategory: String,
                                placeTel: String,
                                placeWeb: String,
                                placeEmail: String,
                                placeOpen: String,
                                placeClose: String,
                                placeDate: String,
                                userLat: String,
                                userLon: String,
                                deviceId: String,
                                email: String,
                                username: String,
                                userTel: String,
                                videoName: String,
                                videoDate: String,
                                videoLat: String,
                                videoLon: String,
                                videoAccuracy: String,
                                files: ArrayList<File>? = null,

                                photoName: String,
                                photoDate: String,
                                photoLat: String,
                                photoLon: String,
                                photoAccuracy: String,

                                photoName2: String,
                                photoDate2: String,
                                photoLat2: String,
                                photoLon2: String,
                                photoAccuracy2: String,

                                photoName3: String,
                                photoDate3: String,
                                photoLat3: String,
                                photoLon3: String,
                                photoAccuracy3: String = ""
    ) {

        // The OS version comes from the platform SDK level, not from info.
        val osVersion: String = Build.VERSION.SDK_INT.toString()
        // appVersion and clientId are fixed string literals here rather than values taken from
        // info, and userModel is again "android".
        val appVersion = "5.0.0"
        val clientId = "21"
        val userModel = "android"

        // One file part per entry in files. A null list gives an empty part list, and the list
        // elements are non-null File values, so no per-entry null check is needed.
        val multiparts = arrayListOf<MultipartBody.Part>()

        files?.forEach {
            val multiPart = Services.convertToRequestBody(it, it.name)
            multiparts.add(multiPart)
        }

        // This uses the same endpoint and per-call client construction as the other senders.
        val feedbackUrl = ServiceUrl.feedbackUrl

        val apiService = service.loadService("", feedbackUrl)

        // Positional order must follow the addNewPlace declaration. clientId is sent between the
        // user location and appVersion.
        apiService.addNewPlace(Services.convertToRequestBody(desc),
                Services.convertToRequestBody(reportPlaceLat),
                Services.convertToRequestBody(reportPlaceLon),
                Services.convertToRequestBody(reportLocation),
                Services.convertToRequestBody(placeLocationName),
                Services.convertToRequestBody(placeAddress1),
                Services.convertToRequestBody(placeAddress2),
                Services.convertToRequestBody(placeCategory),
                Services.convertToRequestBody(placeTel),
                Services.convertToRequestBody(placeWeb),
                Services.convertToRequestBody(placeEmail),
                Services.convertToRequestBody(placeOpen),
                Services.convertToRequestBody(placeClose),
                Services.convertToRequestBody(placeDate),
                Services.convertToRequestBody(userLat),
                Services.convertToRequestBody(userLon),
                Services.convertToRequestBody(clientId),
                Services.convertToRequestBody(appVersion),
                Services.convertToRequestBody(deviceId),
                Services.convertToRequestBody(email),
                Services.convertToRequestBody(userModel),
                Services.convertToRequestBody(username),
                Services.convertToRequestBody(osVersion),
                Services.convertToRequestBody(userTel),
                Services.convertToRequestBody(photoName),
                Services.convertToRequestBody(photoDate),
                Services.convertToRequestBody(photoLat),
                Services.convertToRequestBody(photoLon),
                Services.convertToRequestBody(photoAccuracy),
                Services.convertToRequestBody(photoName2),
                Services.convertToRequestBody(photoDate2),
                Services.convertToRequestBody(photoLat2),
                Services.convertToRequestBody(photoLon2),
                Services.convertToRequestBody(photoAccuracy2),
                Services.convertToRequestBody(photoName3),
                Services.convertToRequestBody(photoDate3),
                Services.convertToRequestBody(photoLat3),
                Services.convertToRequestBody(photoLon3),
                Services.convertToRequestBody(photoAccuracy3),
                Services.convertToRequestBody(videoName),
                Services.convertToRequestBody(videoDate),
                Services.convertToRequestBody(videoLat),
                Services.convertToRequestBody(videoLon),
                Services.convertToRequestBody(videoAccuracy), multiparts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    // As for the other reports, an error is only logged and posts no success.
                    Log.i("feedback", it.message ?: "")
                }, {
                    // Completion posts the shared success signal. This is the same value the
                    // search, road and application senders post.
                    _sentFeedbackSuccess.postValue(Unit)
                })
    }

    /**
     * Sends the edit-place request. Its parameters are non-null strings plus an optional files
     * list that defaults to null.
     */
    private fun callEditPlace(date: String,
                      reportPlaceName: String,
                      desc: String,
                      reportPlaceLat: String,
                      reportPlaceLon: String,
                      reportPlaceAddress: String,
                      editPlaceLocationName: String,
                      editPlaceAddress1: String,
                      editPlaceAddress2: String,
                      editPlaceCategory: String,
                      editPlaceWeb: String,
                      editPlaceTel: String,
                      editPlaceEmail: String,
                      editPlaceOpen: String,
                      editPlaceClose: String,
                      editPlaceDate: String,
                      userLat: String,
                      userLon: String,
                      deviceId: String,
                      email: String,
                      username: String,
                      userTel: String,
                      videoName: String,
                      videoDate: String,
                      videoLat: String,
                      videoLon: String,
                      videoAccuracy: String,
                      files: ArrayList<File>? = null,

                      photoName: String,
                      photoDate: String,
                      photoLat: String,
                      photoLon: String,
                      photoAccuracy: String,

                      photoName2: String,
                      photoDate2: String,
                      photoLat2: String,
                      photoLon2: String,
                      photoAccuracy2: String,

                      photoName3: String,
                      photoDate3: String,
                      photoLat3: String,
                      photoLon3: String,
                      photoAccuracy3: String) {

        // The OS version is the platform SDK level; the fixed app version, client id and model
        // strings match the add path.
        val osVersion: String = Build.VERSION.SDK_INT.toString()
        val appVersion = "5.0.0"
        val clientId = "21"
        val userModel = "android"

        val multiparts = arrayListOf<MultipartBody.Part>()

        // Builds the file parts the same way as the add path. A null files list sends no parts.
        files?.forEach {
            val multiPart = Services.convertToRequestBody(it, it.name)
            multiparts.add(multiPart)
        }

        // The edit request goes to the same feedback URL as every other report.
        val feedbackUrl = ServiceUrl.feedbackUrl

        val apiService = service.loadService("", feedbackUrl)
        // Positional order must follow editPlace: date first, then desc and then reportPlaceName.
        // The Tel part is sent before the Web part here, even though the parameter list declares
        // Web first.
        apiService.editPlace(Services.convertToRequestBody(date),
                Services.convertToRequestBody(desc),
                Services.convertToRequestBody(reportPlaceName),
                Services.convertToRequestBody(reportPlaceLat),
                Services.convertToRequestBody(reportPlaceLon),
                Services.convertToRequestBody(reportPlaceAddress),
                Services.convertToRequestBody(editPlaceLocationName),
                Services.convertToRequestBody(editPlaceAddress1),
                Services.convertToRequestBody(editPlaceAddress2),
                Services.convertToRequestBody(editPlaceCategory),
                Services.convertToRequestBody(editPlaceTel),
                Services.convertToRequestBody(editPlaceWeb),
                Services.convertToRequestBody(editPlaceEmail),
                Services.convertToRequestBody(editPlaceOpen),
                Services.convertToRequestBody(editPlaceClose),
                Services.convertToRequestBody(editPlaceDate),
                Services.convertToRequestBody(userLat),
                Services.convertToRequestBody(userLon),
                Services.convertToRequestBody(clientId),
                Services.convertToRequestBody(appVersion),
                Services.convertToRequestBody(deviceId),
                Services.convertToRequestBody(email),
                Services.convertToRequestBody(userModel),
                Services.convertToRequestBody(username),
                Services.convertToRequestBody(osVersion),
                Services.convertToRequestBody(userTel),
                Services.convertToRequestBody(photoName),
                Services.convertToRequestBody(photoDate),
                Services.convertToRequestBody(photoLat),
                Services.convertToRequestBody(photoLon),
                Services.convertToRequestBody(photoAccuracy),
                Services.convertToRequestBody(photoName2),
                Services.convertToRequestBody(photoDate2),
                Services.convertToRequestBody(photoLat2),
                Services.convertToRequestBody(photoLon2),
                Services.convertToRequestBody(photoAccuracy2),
                Services.convertToRequestBody(photoName3),
                Services.convertToRequestBody(photoDate3),
                Services.convertToRequestBody(photoLat3),
                Services.convertToRequestBody(photoLon3),
                Services.convertToRequestBody(photoAccuracy3),
                Services.convertToRequestBody(videoName),
                Services.convertToRequestBody(videoDate),
                Services.convertToRequestBody(videoLat),
                Services.convertToRequestBody(videoLon),
                Services.convertToRequestBody(videoAccuracy), multiparts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {
                    // As with adding a place, an error is only logged and posts no success.
                    Log.i("feedback", it.message ?: "")
                }, {
                    // Completion posts the shared success signal, so observers cannot tell an edit
                    // from any other report type.
                    _sentFeedbackSuccess.postValue(Unit)
                })
    }
}
