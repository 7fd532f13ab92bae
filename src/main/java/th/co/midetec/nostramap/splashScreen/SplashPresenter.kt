/*
 * Runs splash-screen startup: if the device is online and on first open, it downloads a
 * certificate, then loads system config from the server, falling back to bundled JSON on error. It
 * then either restores a stored user's language, map locale and profile, or goes straight to the
 * PDPA check, and finally registers the device. Network work runs on RxJava io threads; only the
 * profile fetch delivers on the main thread. onDestroy cancels what compositeDisposable holds, and
 * getTermOfService is a separate entry that opens the terms screen or the map.
 */
package th.co.midetec.nostramap.splashScreen

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.apache.commons.io.IOUtils
import org.json.JSONObject
import th.co.midetec.nostramap.AppConfig
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.extension.toBirthDayFormat
import th.co.midetec.nostramap.layer.OpenLayerPreference
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.model.FetchProfile
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.SystemConfig
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.remote.NostraSecurity
import th.co.midetec.nostramap.model.repository.remote.PDPARepository
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.systemConfig.SystemConfigItem
import th.co.midetec.nostramap.systemConfig.SystemConfigModel
import java.util.Locale

class SplashPresenter(
    private val view: SplashContract.SplashView,
    private val service: Services,
    private val sp: SystemConfig,
    private val resource: AndroidResources,
    private val openLayerPref: OpenLayerPreference,
    private val realmRepo: RealmRepository,
    private val profilePreferrence: ProfilePreferrence,
    private val lang: String,
    private val appConfig: AppConfig,
    private val settingShared: SettingSharedPre
):SplashContract.SplashPresenter{

    companion object {

        private const val PLATFORM = "A"

        private const val USER_PROFILE = "user"
    }

    private var mCert: ByteArray? = null
    private val compositeDisposable = CompositeDisposable()
    private var nostraSecurity = NostraSecurity()
    private val pdpaRepository = PDPARepository(service)
    /**
     * Preference key for the stored registration id; both fetchProfileUserVer4 and
     * onFetchProfileSucceed read it.
     */
    private var KeyRegId = "keyregid"
    private val PROFILE_EMAIL = "profileemail"

    init {
        view.setPresenter(this)
    }
    /**
     * Offline or not on first open, start does nothing, so no request is made and no navigation
     * happens here.
     */
    override fun start() {
        if(checkInternetConnection()) {
            if (sp.isFirstOpen()) {
                loadSSL(lang)
            }
        }
    }

    /**
     * Terms that arrive as null are ignored and leave the view where it is; only the error
     * callback falls back to the map.
     */
    override fun getTermOfService(deviceId:String,regisId:String?) {
        pdpaRepository.getTermOfService(deviceId,regisId, { terms ->
            if (terms != null) {
                view.gotoTermOfService(terms)
            }
        }) {
            view.intentToMap()
        }
    }

    /**
     * isFirstInstall is read before the request, so onSslDone branches on the value from before
     * its own pullFirstInstall call.
     */
    private fun loadSSL(lang: String) {
        val initialize = sp.isFirstInstall()
        compositeDisposable.add(
                service.getSSl()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    // Only stores the bytes; the onError and onComplete callbacks both call
                    // onSslDone, so startup goes on whether or not the certificate arrived.
                    service.setCert(IOUtils.toByteArray(it.byteStream()))
                }, {
                    Log.d("loadSSL", it.message ?: "")
                    onSslDone(initialize, lang)
                },{
                    onSslDone(initialize, lang)
                }))
    }

    /**
     * loadService is asynchronous and is not awaited, so the profile restore, PDPA check and
     * device registration can run before the system config is saved.
     */
    private fun onSslDone(initialize: Boolean, lang: String) {
        loadService()
        if(initialize){
            setLanguageDisplay()
            setMapDisplay()
            fetchProfileUserVer4()
        }else{
            view.checkPDPA()
        }
        // regDevice runs on both branches, after the first-install flag is pulled.
        sp.pullFirstInstall()
        regDevice(lang)
    }

    private fun loadService() {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonObject = "{}"
        val infoUrl = ServiceUrl.infoUrl
        service.loadService(jsonObject, infoUrl)
                .config()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    mapSysConfig(it)
                }, {
                    // fall back to the bundled config when the remote one can't be loaded
                    Log.d("loadService", it.message ?: "")
                    val model = resource.readConfigJson()
                    mapSysConfig(model)
                },{

                })

    }

    /**
     * Flattens the model by serializing it with Gson and taking each top-level JSON key as an
     * item, for example {"a":1} gives name "a" and value "1". Nested objects are stored as their
     * JSON text, and fields Gson leaves out, such as nulls by default, produce no item.
     */
    private fun mapSysConfig(body: SystemConfigModel) {
        val gson = Gson()
        val json = gson.toJson(body)
        val obj = JSONObject(json)
        val iter = obj.keys()
        val items: MutableList<SystemConfigItem> = mutableListOf()
        while (iter.hasNext()) {
            val key = iter.next()
            val value = obj[key]
            val item = SystemConfigItem()
            item.name = key.toString()
            item.value = value.toString()
            items.add(item)
        }
        sp.updateSystemConf(items)
    }

    /**
     * A blank stored locale leaves both the default Locale and the saved language setting
     * unchanged.
     */
    private fun setLanguageDisplay(){
        val locale = profilePreferrence.getKeyPrefVer4("UserConfig_Language_Locale", "") ?: ""
        if(locale.isNotBlank()){
            Locale.setDefault(Locale(locale))
            settingShared.writeString(R.string.key_language,locale)
        }
    }

    private fun setMapDisplay(){
        val map =  profilePreferrence.getKeyPrefVer4("UserConfig_Language_MapLocale", "") ?: ""
        if(map.isNotBlank()){
            settingShared.writeString(R.string.key_map_locale,map)
        }

    }

    /**
     * With an empty stored registration id, no request is sent and the flow goes straight to the
     * PDPA check.
     */
    private fun fetchProfileUserVer4(){
        var userProfile = ""
        val regId = profilePreferrence.getKeyPrefVer4(KeyRegId,"") ?: ""
        if (regId != "") {
            val mFetchProfile = FetchProfile(regId)
            val json = mFetchProfile.toJson()
            compositeDisposable.add(
                    service.loadService(json,"https://mobileapp.service.example/MobileApp/N5/cloudservice.svc/rest/")
                            .fetchProfile()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Keeps the last emitted body; if the stream completes without
                                // emitting, onComplete passes the empty string along.
                                userProfile = it.string()
                            }, {
                                view.checkPDPA()
                            },{
                                onFetchProfileSucceed(userProfile)
                            })
            )
        }else{
            view.checkPDPA()
        }
    }

    private fun onFetchProfileSucceed(userProfile: String){
        val gson = Gson()
        // An empty or null JSON body makes Gson return null, which ends here with the PDPA check
        // instead of saving a profile.
        val mProfile = gson.fromJson(userProfile, Profile::class.java) ?: run {
            view.checkPDPA()
            return
        }
        // The registration id comes from preferences rather than from the response, and it is
        // copied into appConfig.
        mProfile.regid = profilePreferrence.getKeyPrefVer4(KeyRegId,"") ?: ""
        appConfig.regID = mProfile.regid
        val gender = mProfile.gender ?: ""
        mProfile.gender = specifyGender(gender)
        mProfile.birthday = mProfile.birthday.toBirthDayFormat()
        profilePreferrence.putUserProfile(th.co.midetec.nostramap.login.USER_PROFILE,mProfile.toJson())
        profilePreferrence.putUserProfile(PROFILE_EMAIL, mProfile.email)
        view.checkPDPA()
    }

    /**
     * Matches on the lowercased text, with prefixes checked before the Thai contains checks. For
     * example, "Woman" starts with "w" and gives "Female", and "M" gives "Male". Any other text,
     * including the empty string, gives "".
     */
    private fun specifyGender(gender:String) : String{
        val g = gender.toLowerCase()
        g.let {
            when{
                it.startsWith("m") -> return "Male"
                it.startsWith("f") -> return "Female"
                it.startsWith("w") -> return "Female"
                it.contains("ช") -> return "ชาย"
                it.contains("ญ") -> return "หญิง"
                else -> return ""
            }
        }
    }

    /**
     * Errors are only logged. The subscription is not added to compositeDisposable, so onDestroy
     * does not cancel it.
     */
    override fun regDevice(lang: String) {
        service.regDevice(lang)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({

                }, {
                    Log.i("regDevice", it.message.toString())
                })
    }

    /**
     * pdpaRepository is disposed only inside this guard, so a second call skips both disposals.
     */
    override fun onDestroy() {
        if(!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
            pdpaRepository.dispose()
        }
    }

    override fun stop() {

    }

    override fun checkInternetConnection(): Boolean {
        return resource.isInternetConnect()
    }
}
