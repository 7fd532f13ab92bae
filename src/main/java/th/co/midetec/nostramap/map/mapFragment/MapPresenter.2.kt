package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.data.ServiceFeatureTable
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.layers.FeatureLayer
import com.esri.arcgisruntime.security.UserCredential
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.toBirthDayFormat
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.model.FetchProfile
import th.co.midetec.nostramap.model.MapInfoRealm
import th.co.midetec.nostramap.model.Notification
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.shareLink.ActionShareLink
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter(private val resource: AndroidResources, private val service: Services,
                   private val userPref: ProfilePreferrence, private val favUtils: FavoriteUtils,
                   private val settingSharedPre:SettingSharedPre,
                   private val USER_PROFILE: String, private val PROFILE_EMAIL: String,

) : MapFragmentContract.MapPresenter, MyDialog.WarningLoginListener {
    private lateinit var hybridLineLayer: ArcGISTiledLayer
    private lateinit var serviceFeatureTable: ServiceFeatureTable
    private lateinit var mapImageLayer: ArcGISMapImageLayer

    private lateinit var view: MapFragmentContract.MapView
    private var inDoorFeatureLayer: FeatureLayer? = null

    private val compositeDisposable = CompositeDisposable()
    private var mUser = ""
    private var localUser = ""
    private lateinit var gson: Gson

    companion object

    override fun checkAction(levelsOfDetail: MutableList<LevelOfDetail>) {
        // With no share-link action, a pending news ID takes priority over zooming to the current
        // location. The layer list is loaded only on the news path, because the early return skips
        // the call at the end.
        if (ActionShareLink.getAction() == "NONE") {
            Log.i("ancID", Notification.getNewsID().toString())
            if(Notification.getNewsID()>0){
                view.openNewsByAction()
                getOpenLayerList()
            }else{
                view.zoomToCurrent(levelsOfDetail)
            }
            return
        }

        view.clearStack()
        val isRoteAction = when (ActionShareLink.getAction()) {
            "ACTION_PAN" -> {
                view.zoomToCurrent(levelsOfDetail)
                false
            }
            "ACTION_SEARCH_GEO" -> {
                if(!ShareLink.getGeoLat().isNullOrBlank() && !ShareLink.getGeoLon().isNullOrBlank()) {
                    // A coordinate of exactly 0.0 is treated as unset and the search falls back to
                    // the device location. If that location is also null, the search runs at 0.0,
                    // 0.0.
                    if(ShareLink.getGeoLat().toDouble() != 0.0 && ShareLink.getGeoLon().toDouble() != 0.0){
                        view.searchByAction(SearchAction(ShareLink.getGeoKeyword(),
                            ShareLink.getGeoLat().toDouble(),
                            ShareLink.getGeoLon().toDouble()))
                    }else{
                        val point = view.getCurrentLocation()
                        // The point's y is passed as latitude and x as longitude, matching the
                        // lat/lon order of SearchAction.
                        view.searchByAction(SearchAction(ShareLink.getGeoKeyword(), point?.y ?: 0.0, point?.x ?: 0.0))
                    }
                    // ShareLink is cleared only when both geo coordinates are non-blank; otherwise
                    // the values stay.
                    ShareLink.clear()
                }
                false
            }
            "ACTION_SEARCH" -> {
                if(!ShareLink.getLat().isNullOrBlank() && !ShareLink.getLon().isNullOrBlank()) {
                    view.searchByAction(SearchAction(ShareLink.getKeyword(),
                        ShareLink.getLat().toDouble(),
                        ShareLink.getLon().toDouble()))
                }else{
                    val point = view.getCurrentLocation()
                    view.searchByAction(SearchAction(ShareLink.getKeyword(), point?.y ?: 0.0, point?.x ?: 0.0))
                }

                ShareLink.clear()
                false
            }
            "ACTION_LAYER_FEED" -> {
                val layer = getLayerByMapKey(ShareLink.getLayer())
                // The feed ID and layer are read as arguments before clear() on the next line, so
                // the asynchronous response does not depend on ShareLink.
                getFeedById(ShareLink.getFeedID(), ShareLink.getLayer()) { point ->
                    view.openFeedByAction(layer, point)
                }
                ShareLink.clear()
                false
            }
            "ACTION_FEED" -> {
                // split always returns at least one element, so this yields the first layer key,
                // or "" for an empty value.
                val layer = getLayerByMapKey(ShareLink.getLayer().split(",").getOrElse(0) { "" })
                view.openFeedByAction(layer, null)
                ShareLink.clear()
                false
            }
            "ACTION_IDEN_GEO" -> {
                idenCustomName("", ShareLink.getGeoLat(), ShareLink.getGeoLon(), ShareLink.getGeoZoom())
                ShareLink.clear()
                false
            }
            "ACTION_CUSTOM_IDEN" -> {
                idenCustomName(ShareLink.getPlace(), ShareLink.getLat(), ShareLink.getLon(), ShareLink.getLev())
                ShareLink.clear()
                false
            }
            "ACTION_ROTE_LOCATION" -> {
                true
            }
            "ACTION_LAYER" -> {
                openLayerByAction(ShareLink.getLayer())
                ShareLink.clear()
                false
            }
            "ACTION_ROTE_ID" -> {
                true
            }
            "ACTION_IDEN_PLACE" -> {
                idenByNostraId(ShareLink.getPlace())
                ShareLink.clear()
                false
            }
            else -> false
        }

        // ACTION_ROTE_LOCATION and ACTION_ROTE_ID are the only branches that yield true, and they
        // leave ShareLink uncleared, so its values remain after this call.
        if (isRoteAction) {
            view.setRouteMode()
        }

        getOpenLayerList()
    }

    private fun getFeedById(id:String,lyrMapName:String,action:(Point)->Unit) {
        JSONObject().apply {
            // Only the first key of a comma-separated layer list is looked up. An unknown key
            // sends an empty tblname.
            val layer = getLayerByMapKey(lyrMapName.split(",")[0])
            put("id", id)
            put("tblname", layer?.lyrTblName ?: "")

            service.loadService(this.toString(), ServiceUrl.getMapServiceUrl())
                .poiDetail()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ body ->
                    val feed = JSONObject(body.string())
                    // Point takes x then y, so longitude comes first. optDouble gives NaN when a
                    // field is missing.
                    action(Point(feed.optDouble("lon"), feed.optDouble("lat")))
                }, { error -> error.printStackTrace() })
        }
    }

    override fun prepareIndoor(mapInfo:List<MapInfoRealm>) {
        serviceFeatureTable = ServiceFeatureTable(resource.getString("indoor_service_feature_url"))
        val userLayer = resource.getString("user_feature_layer")
        val password = resource.getString("password_feature_layer")
        serviceFeatureTable.credential =
            UserCredential(userLayer, password)
        inDoorFeatureLayer = FeatureLayer(serviceFeatureTable)

        mapImageLayer = ArcGISMapImageLayer(resource.getString("indoor_service_img_url"))
        mapImageLayer.credential =
            UserCredential(resource.getString("user_feature_layer"),
                resource.getString("password_feature_layer"))

        mapImageLayer.id = "indoor"
        view.displayBuilding(mapImageLayer)

    }


    private fun prepareHybridLine(mapInfo:List<MapInfoRealm>, isThai:Boolean,isShow:Boolean) {
        if(isShow) {
            // If no HybridLine entry exists, a default MapInfoRealm is used, so the layer is built
            // from its default URLs.
            val mapInfo = mapInfo.firstOrNull { it.mapkey == "HybridLine" } ?: MapInfoRealm()

            hybridLineLayer = if (isThai) {
                ArcGISTiledLayer(mapInfo.service_url_th)
            } else {
                ArcGISTiledLayer(mapInfo.service_url_en)
            }

            hybridLineLayer.credential =
                UserCredential(
                    resource.getString("user_feature_layer"),
                    resource.getString("password_feature_layer")
                )
            hybridLineLayer.isVisible = isShow
            view.displayDependMap(hybridLineLayer)
        }
    }

    fun fetchProfile() {
        localUser = userPref.getUserPref(USER_PROFILE, "") ?: ""
        if (localUser.isNotEmpty()) {
            val profile = gson.fromJson(localUser, Profile::class.java)
            if ((checkInternetConnection())) {
                val fetchProfile = FetchProfile(profile.regid)
                if (fetchProfile.toJson().isNotEmpty()) {
                    // The body is stored in onNext, and onFetchProfileSucceed runs only from
                    // onComplete. On error, onComplete never fires and the stored profile is left
                    // unchanged.
                    val subscribe: Disposable = service.loadService(fetchProfile.toJson(), ServiceUrl.getBaseCloudUrl())
                        .fetchProfile()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<ResponseBody> {
                            mUser = it.string()
                        }, Consumer { it.printStackTrace() }, Action { onFetchProfileSucceed(mUser) })

                    compositeDisposable.add(subscribe)
                }
            }else{
                // The snackbar is shown only when a profile is stored but the device is offline.
                // With no stored profile, nothing happens.
                view.showSnackBar()
            }
        }
    }

    private fun onFetchProfileSucceed(userProfile: String) {
        val profile = gson.fromJson(userProfile, Profile::class.java)
        profile?.let {
            it.gender = specifyGender(it.gender ?: "")
            it.birthday = it.birthday.toBirthDayFormat()
            // regid is always taken from the locally stored profile rather than the fetched one.
            it.regid = gson.fromJson(localUser, Profile::class.java).regid
            //save email
            userPref.putUserProfile(PROFILE_EMAIL, it.email)
            //save profile
            userPref.putUserProfile(USER_PROFILE, it.toJson())

            // With key_wifi_data unset, readBool defaults to true, so favourites are pulled on any
            // connection. When it is false, they are pulled only over Wi-Fi.
            if(settingSharedPre.readBool(R.string.key_wifi_data,true) || resource.isWifiConnect()){
                favUtils.pullData()
            }
        }

    }
    private fun specifyGender(gender: String): String {
        // The checks run in order and the first match wins, e.g. "female" → "Female", "w…" →
        // "Female", "ชาย" → "ชาย". Input that matches none of them, including an empty string,
        // maps to "".
        return when {
            gender.toLowerCase().startsWith("m") -> "Male"
            gender.toLowerCase().startsWith("f") -> "Female"
            gender.toLowerCase().startsWith("w") -> "Female"
            gender.toLowerCase().contains("ช") -> "ชาย"
            gender.toLowerCase().contains("ญ") -> "หญิง"
            else -> ""
        }
    }

}
