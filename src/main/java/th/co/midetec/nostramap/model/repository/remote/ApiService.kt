/*
 * Declares the remote API as a Retrofit interface, which HttpManager turns into a working client
 * bound to a base URL, an OkHttpClient, Gson conversion and RxJava2 call adapters. Every call is a
 * POST whose relative path is resolved against that base URL. Most calls take no arguments and
 * return an Observable of either a Gson-parsed model or the raw ResponseBody, while searchPlaceId
 * and acceptAnnouncement return Single. The feedback calls send multipart forms of named text
 * parts plus a list of media parts, and two overloads share the fullextracontent path but differ
 * in request body and response type.
 */
package th.co.midetec.nostramap.model.repository.remote

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.model.ContentNews
import th.co.midetec.nostramap.model.FullExtraBody
import th.co.midetec.nostramap.model.FullExtraContentResponse
import th.co.midetec.nostramap.model.IdenByNostraIdResult
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.MapInfoJson
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.RoutesResponse
import th.co.midetec.nostramap.model.SearchBody
import th.co.midetec.nostramap.model.SearchResponse
import th.co.midetec.nostramap.model.ShortLinkResponse
import th.co.midetec.nostramap.model.TranspotResponse
import th.co.midetec.nostramap.model.favourite.PulldataResponse
import th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse.ExtraContentResponse
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.remote.feed.FeedResponse
import th.co.midetec.nostramap.specialContent.GroupInfo
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.midetec.nostramap.systemConfig.SystemConfigModel

/**
 * Calls are cold: the RxJava2 adapter sends the HTTP request only when the returned Observable or
 * Single is subscribed, and sends it again for each new subscription, so subscribing twice makes
 * two requests.
 */
interface ApiService {
    /**
     * The no-argument POSTs declare no body, so Retrofit sends an empty one; any payload or
     * headers must be added outside this interface, for example by interceptors on the
     * OkHttpClient. A ResponseBody result bypasses Gson, so the caller reads, parses and closes
     * it.
     */
    @POST("Update")
    fun trafficLog(): Observable<ResponseBody>

    @POST("reguser")
    fun register(): Observable<ResponseBody>

    @POST("fetchprofile")
    fun fetchProfile(): Observable<ResponseBody>

    @POST("updateprofile")
    fun updateProfile(): Observable<ResponseBody>

    @POST("logfunc")
    fun analyticsLog(): Observable<ResponseBody>

    /**
     * Gson maps a JSON array in the response to a List of GroupInfo; a body that is not an array
     * ends the Observable with a parse error instead of an item.
     */
    @POST("groupinfo")
    fun groupInfo(): Observable<List<GroupInfo>>

    /**
     * Parsed into a list, like groupInfo, so the response must be a JSON array of LayerInfo
     * objects.
     */
    @POST("layerinfoext")
    fun layerInfo(): Observable<List<LayerInfo>>

    @POST("mapinfoext")
    fun mapInfo(): Observable<List<MapInfoJson>>

    /**
     * Unlike the list endpoints, this response is parsed as one PulldataResponse object.
     */
    @POST("syncinfo")
    fun pullData(): Observable<PulldataResponse>

    @POST("syncdata")
    fun syncData(): Observable<ResponseBody>

    @POST("fetchdata")
    fun fetchData(): Observable<ResponseBody>

    /**
     * Returns a list of LayerResponse entries parsed by Gson from a JSON array.
     */
    @POST("poibyextent")
    fun poiByExtent(): Observable<List<LayerResponse>>

    @POST("downloaddata")
    fun downloadData(): Observable<ByteArray>

    @POST("deletedata")
    fun deleteData(): Observable<ResponseBody>

    @POST("login")
    fun login(): Observable<ResponseBody>

    @POST("acceptterms")
    fun acceptTerms(): Observable<String>

    @POST("deleteuser")
    fun deleteAccount(): Observable<ResponseBody>

    @POST("forgetpswd")
    fun forgotPwd(): Observable<ResponseBody>

    @POST("flushdeleteddata")
    fun flushDeleteData(): Observable<ResponseBody>

    @POST("request")
    fun loadSsl(): Observable<ResponseBody>

    @Multipart
    @POST("feedbacksearch")
    fun sendFeedbackSearch(
        @Part("date") date: RequestBody,
        @Part("keyword") keyword: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("searchlat") searchLat: RequestBody,
        @Part("searchlon") searchLon: RequestBody,
        @Part("searchlocation") searchLocation: RequestBody,
        @Part("searchaccuracy") searchAccuracy: RequestBody,
        @Part("userlat") userLat: RequestBody,
        @Part("userlon") userLon: RequestBody,
        @Part("useraccuracy") userAccuracy: RequestBody,
        @Part("appversion") appVersion: RequestBody,
        @Part("deviceid") deviceId: RequestBody,
        @Part("email") email: RequestBody,
        @Part("usermodel") userModel: RequestBody,
        @Part("username") username: RequestBody,
        @Part("osversion") osVersion: RequestBody,
        @Part("usertel") userTel: RequestBody,
        @Part("expectedresult") expectedResult: RequestBody,
        @Part("photoname") photoname: RequestBody,
        @Part("photodate") photoDate: RequestBody,
        @Part("photolat") photoLat: RequestBody,
        @Part("photolon") photoLon: RequestBody,
        @Part("photoaccuracy") photoAccuracy: RequestBody,
        @Part("photoname2") photoname2: RequestBody,
        @Part("photodate2") photoDate2: RequestBody,
        @Part("photolat2") photoLat2: RequestBody,
        @Part("photolon2") photoLon2: RequestBody,
        @Part("photoaccuracy2") photoAccuracy2: RequestBody,
        @Part("photoname3") photoname3: RequestBody,
        @Part("photodate3") photoDate3: RequestBody,
        @Part("photolat3") photoLat3: RequestBody,
        @Part("photolon3") photoLon3: RequestBody,
        @Part("photoaccuracy3") photoAccuracy3: RequestBody,
        @Part("videoname") videoName: RequestBody,
        @Part("videodate") videodate: RequestBody,
        @Part("videolat") videoLat: RequestBody,
        @Part("videolon") videoLon: RequestBody,
        @Part("videoaccuracy") videoAccuracy: RequestBody,
        @Part medias: ArrayList<MultipartBody.Part>
    ): Observable<ResponseBody>

    /**
     * Uses the same user, device and media parts as sendFeedbackSearch; reportplace fields
     * describe the place being reported and editplace fields carry the proposed values for it.
     */
    @Multipart
    @POST("feedbackeditplace")
    fun editPlace(
        @Part("date") date: RequestBody,
        @Part("desc") desc: RequestBody,
        @Part("reportplacename") reportPlaceName: RequestBody,
        @Part("reportplacelat") reportPlaceLat: RequestBody,
        @Part("reportplacelon") reportPlaceLon: RequestBody,
        @Part("reportplaceaddress") reportPlaceAddress: RequestBody,
        @Part("editplacelocationname") editPlaceLocationName: RequestBody,
        @Part("editplaceaddress1") editPlaceAddress1: RequestBody,
        @Part("editplaceaddress2") editPlaceAddress2: RequestBody,
        @Part("editplacecategory") editPlaceCategory: RequestBody,
        @Part("editplacetel") editPlaceTel: RequestBody,
        @Part("editplaceweb") editPlaceWeb: RequestBody,
        @Part("editplaceemail") editPlaceEmail: RequestBody,
        @Part("editplaceopen") editPlaceOpen: RequestBody,
        @Part("editplaceclose") editPlaceClose: RequestBody,
        @Part("editplacedate") editPlaceDate: RequestBody,
        @Part("userlat") userLat: RequestBody,
        @Part("userlon") userLon: RequestBody,
        @Part("useraccuracy") userAccuracy: RequestBody,
        @Part("appversion") appVersion: RequestBody,
        @Part("deviceid") deviceId: RequestBody,
        @Part("email") email: RequestBody,
        @Part("usermodel") userModel: RequestBody,
        @Part("username") userName: RequestBody,
        @Part("osversion") osVersion: RequestBody,
        @Part("usertel") userTel: RequestBody,
        @Part("photoname") photoname: RequestBody,
        @Part("photodate") photoDate: RequestBody,
        @Part("photolat") photoLat: RequestBody,
        @Part("photolon") photoLon: RequestBody,
        @Part("photoaccuracy") photoAccuracy: RequestBody,
        @Part("photoname2") photoname2: RequestBody,
        @Part("photodate2") photoDate2: RequestBody,
        @Part("photolat2") photoLat2: RequestBody,
        @Part("photolon2") photoLon2: RequestBody,
        @Part("photoaccuracy2") photoAccuracy2: RequestBody,
        @Part("photoname3") photoname3: RequestBody,
        @Part("photodate3") photoDate3: RequestBody,
        @Part("photolat3") photoLat3: RequestBody,
        @Part("photolon3") photoLon3: RequestBody,
        @Part("photoaccuracy3") photoAccuracy3: RequestBody,
        @Part("videoname") videoName: RequestBody,
        @Part("videodate") videodate: RequestBody,
        @Part("videolat") videoLat: RequestBody,
        @Part("videolon") videoLon: RequestBody,
        @Part("videoaccuracy") videoAccuracy: RequestBody,
        @Part medias: ArrayList<MultipartBody.Part>
    ): Observable<ResponseBody>

    /**
     * Like editPlace but with no date part; place fields carry the new place's details, and
     * reportplacelat, reportplacelon and reportlocation carry the reported position.
     */
    @Multipart
    @POST("feedbacknewplace")
    fun addNewPlace(
        @Part("desc") desc: RequestBody,
        @Part("reportplacelat") reportPlaceLat: RequestBody,
        @Part("reportplacelon") reportPlaceLon: RequestBody,
        @Part("reportlocation") reportLocation: RequestBody,
        @Part("placelocationname") placeLocationName: RequestBody,
        @Part("placeaddress1") placeAddress1: RequestBody,
        @Part("placeaddress2") placeAddress2: RequestBody,
        @Part("placecategory") placeCategory: RequestBody,
        @Part("placetel") placeTel: RequestBody,
        @Part("placeweb") placeWeb: RequestBody,
        @Part("placeemail") placeEmail: RequestBody,
        @Part("placeopen") placeOpen: RequestBody,
        @Part("placeclose") placeClose: RequestBody,
        @Part("placedate") placeDate: RequestBody,
        @Part("userlat") userLat: RequestBody,
        @Part("userlon") userLon: RequestBody,
        @Part("useraccuracy") userAccuracy: RequestBody,
        @Part("appversion") appVersion: RequestBody,
        @Part("deviceid") deviceId: RequestBody,
        @Part("email") email: RequestBody,
        @Part("usermodel") userModel: RequestBody,
        @Part("username") userName: RequestBody,
        @Part("osversion") osVersion: RequestBody,
        @Part("usertel") userTel: RequestBody,
        @Part("photoname") photoname: RequestBody,
        @Part("photodate") photoDate: RequestBody,
        @Part("photolat") photoLat: RequestBody,
        @Part("photolon") photoLon: RequestBody,
        @Part("photoaccuracy") photoAccuracy: RequestBody,
        @Part("photoname2") photoname2: RequestBody,
        @Part("photodate2") photoDate2: RequestBody,
        @Part("photolat2") photoLat2: RequestBody,
        @Part("photolon2") photoLon2: RequestBody,
        @Part("photoaccuracy2") photoAccuracy2: RequestBody,
        @Part("photoname3") photoname3: RequestBody,
        @Part("photodate3") photoDate3: RequestBody,
        @Part("photolat3") photoLat3: RequestBody,
        @Part("photolon3") photoLon3: RequestBody,
        @Part("photoaccuracy3") photoAccuracy3: RequestBody,
        @Part("videoname") videoName: RequestBody,
        @Part("videodate") videodate: RequestBody,
        @Part("videolat") videoLat: RequestBody,
        @Part("videolon") videoLon: RequestBody,
        @Part("videoaccuracy") videoAccuracy: RequestBody,
        @Part medias: ArrayList<MultipartBody.Part>
    ): Observable<ResponseBody>

    /**
     * Road fields come first, then the same user, device and media parts as the other feedback
     * forms; there is no date part here.
     */
    @Multipart
    @POST("feedbackroad")
    fun feedbackRoad(
        @Part("desc") desc: RequestBody,
        @Part("roadname") roadName: RequestBody,
        @Part("roadlat") roadLat: RequestBody,
        @Part("roadlon") roadLon: RequestBody,
        @Part("roadlocation") roadLocation: RequestBody,
        @Part("userlat") userLat: RequestBody,
        @Part("userlon") userLon: RequestBody,
        @Part("useraccuracy") userAccuracy: RequestBody,
        @Part("appversion") appVersion: RequestBody,
        @Part("deviceid") deviceId: RequestBody,
        @Part("email") email: RequestBody,
        @Part("usermodel") userModel: RequestBody,
        @Part("username") username: RequestBody,
        @Part("osversion") osVersion: RequestBody,
        @Part("usertel") userTel: RequestBody,
        @Part("photoname") photoname: RequestBody,
        @Part("photodate") photoDate: RequestBody,
        @Part("photolat") photoLat: RequestBody,
        @Part("photolon") photoLon: RequestBody,
        @Part("photoaccuracy") photoAccuracy: RequestBody,
        @Part("photoname2") photoname2: RequestBody,
        @Part("photodate2") photoDate2: RequestBody,
        @Part("photolat2") photoLat2: RequestBody,
        @Part("photolon2") photoLon2: RequestBody,
        @Part("photoaccuracy2") photoAccuracy2: RequestBody,
        @Part("photoname3") photoname3: RequestBody,
        @Part("photodate3") photoDate3: RequestBody,
        @Part("photolat3") photoLat3: RequestBody,
        @Part("photolon3") photoLon3: RequestBody,
        @Part("photoaccuracy3") photoAccuracy3: RequestBody,
        @Part("videoname") videoName: RequestBody,
        @Part("videodate") videodate: RequestBody,
        @Part("videolat") videoLat: RequestBody,
        @Part("videolon") videoLon: RequestBody,
        @Part("videoaccuracy") videoAccuracy: RequestBody,
        @Part medias: ArrayList<MultipartBody.Part>
    ): Observable<ResponseBody>

    /**
     * The smallest feedback form: a description, the user's position and accuracy, device and user
     * details, and the three photo slots and one video slot plus medias.
     */
    @Multipart
    @POST("feedbackapplication")
    fun sendFeedbackApplication(
        @Part("desc") desc: RequestBody,
        @Part("userlat") userLat: RequestBody,
        @Part("userlon") userLon: RequestBody,
        @Part("useraccuracy") userAccuracy: RequestBody,
        @Part("appversion") appVersion: RequestBody,
        @Part("deviceid") deviceId: RequestBody,
        @Part("email") email: RequestBody,
        @Part("usermodel") userModel: RequestBody,
        @Part("username") username: RequestBody,
        @Part("osversion") osVersion: RequestBody,
        @Part("usertel") userTel: RequestBody,
        @Part("photoname") photoname: RequestBody,
        @Part("photodate") photoDate: RequestBody,
        @Part("photolat") photoLat: RequestBody,
        @Part("photolon") photoLon: RequestBody,
        @Part("photoaccuracy") photoAccuracy: RequestBody,
        @Part("photoname2") photoname2: RequestBody,
        @Part("photodate2") photoDate2: RequestBody,
        @Part("photolat2") photoLat2: RequestBody,
        @Part("photolon2") photoLon2: RequestBody,
        @Part("photoaccuracy2") photoAccuracy2: RequestBody,
        @Part("photoname3") photoname3: RequestBody,
        @Part("photodate3") photoDate3: RequestBody,
        @Part("photolat3") photoLat3: RequestBody,
        @Part("photolon3") photoLon3: RequestBody,
        @Part("photoaccuracy3") photoAccuracy3: RequestBody,
        @Part("videoname") videoName: RequestBody,
        @Part("videodate") videodate: RequestBody,
        @Part("videolat") videoLat: RequestBody,
        @Part("videolon") videoLon: RequestBody,
        @Part("videoaccuracy") videoAccuracy: RequestBody,
        @Part medias: ArrayList<MultipartBody.Part>
    ): Observable<ResponseBody>

    /**
     * Single rather than Observable: it ends with one parsed IdenByNostraIdResult or with an
     * error, and never emits more than one value.
     */
    @POST("searchplaceid")
    fun searchPlaceId(): Single<IdenByNostraIdResult>

    /**
     * Both short-link endpoints parse into the same ShortLinkResponse type, so callers handle them
     * alike.
     */
    @POST("idenshortlink")
    fun shortLink(): Observable<ShortLinkResponse>
    @POST("layershortlink")
    fun layerShortLink(): Observable<ShortLinkResponse>

    @POST("autosearch")
    fun autoSearch(): Observable<ResponseBody>

    @POST("iden")
    fun iden(): Observable<ResponseBody>

    /**
     * Parsed into a RoutesResponse; a body that does not fit the model fails the Observable with a
     * parse error.
     */
    @POST("routingandweather")
    fun route(): Observable<RoutesResponse>

    /**
     * Same pattern as route but parsed into TranspotResponse.
     */
    @POST("multimodalandweather")
    fun TranRoute(): Observable<TranspotResponse>

    @POST("fuel")
    fun fuel(): Observable<ResponseBody>

    /**
     * Returned as a Single of the raw body, so the caller gets one result or an error and does its
     * own parsing.
     */
    @POST("acceptannounce")
    fun acceptAnnouncement(): Single<ResponseBody>

    /**
     * Parsed by Gson into one SystemConfigModel object.
     */
    @POST("conf")
    fun config(): Observable<SystemConfigModel>


    /**
     * Parsed into a single FeedPoi.
     */
    @POST("poidetail")
    fun poiDetail(): Observable<FeedPoi>

    /**
     * Parsed into a List of ContentNews from a JSON array.
     */
    @POST("announcements")
    fun newsDetail(): Observable<List<ContentNews>>

    @POST("regdevice")
    fun regdevice(): Observable<ResponseBody>

    @POST("updatecurrentsync")
    fun updateCurrentSync(): Observable<ResponseBody>

    /**
     * Parsed into one FeedResponse object rather than a list.
     */
    @POST("feedpois")
    fun feedPoi(): Observable<FeedResponse>

    /**
     * Two overloads post to fullextracontent: this one sends an empty body and parses
     * ExtraContentResponse, while the next sends a FullExtraBody and parses
     * FullExtraContentResponse, so the overload called sets both request and response shape.
     */
    @POST("fullextracontent")
    fun fullContent(): Observable<ExtraContentResponse>
    /**
     * Gson serializes FullExtraBody into the JSON request body.
     */
    @POST("fullextracontent")
    fun fullContent(@Body body: FullExtraBody): Observable<FullExtraContentResponse>

    /**
     * The SearchBody argument is serialized to JSON by Gson, and the reply is parsed into
     * SearchResponse.
     */
    @POST("searchfeedback")
    fun searchfeedback(@Body body: SearchBody): Observable<SearchResponse>

    /**
     * Declared as ArrayList, which Gson can build directly from a JSON array of PdpaData.
     */
    @POST("getterms")
    fun getTerms(): Observable<ArrayList<PdpaData>>


}
